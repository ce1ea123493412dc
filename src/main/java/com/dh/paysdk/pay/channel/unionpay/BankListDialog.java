/*
 * Shows the banks from a PayInfo in a bottom-anchored, full-width dialog and starts a direct
 * payment when a bank row is tapped. newInstance stores the PayInfo in the fragment arguments and
 * onCreate reads it back. onCreateView then builds BankAdapter from payInfo.banklist, expands the
 * groups and styles the window, and onStart widens it. The field callback, set through
 * setCallback, receives every result: a paid bank reports (2, 0, data) and closes the dialog,
 * while a failed payment or any cancel path reports (2, 1, data). dismissDialog clears callback,
 * so any event after that reports nothing.
 */
package com.dh.paysdk.pay.channel.unionpay;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.compat.CompatResourceUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.pay.channel.direct.DirectPayChannel;
import com.dh.paysdk.pay.channel.unionpay.entities.BankInfo;
import com.dh.paysdk.pay.channel.unionpay.entities.PayInfo;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 
 * 显示银行卡列表对话框
 *
 */
public final class BankListDialog extends DialogFragment {
    private ExpandableListView bankList;

    /**
     * Result sink for this dialog. It is null before setCallback and after dismissDialog, so each
     * report checks it for null first.
     */
    IDHSDKCallback callback;
    private BankAdapter adapter;
    /**
     * Created near the end of onCreateView. getChildView uses it for every bank icon.
     */
    private FinalBitmap imageLoader;
    /**
     * Area around the list whose click cancels the payment.
     */
    private View container;

    /**
     * Read from the arguments in onCreate. onCreateView dereferences payInfo.banklist, so a
     * fragment built without the "payInfo" argument fails there.
     */
    PayInfo payInfo;

    public BankListDialog() {
    }

    /**
     * Stores the PayInfo under the same "payInfo" key that onCreate reads, so the framework can
     * restore it when it recreates the fragment.
     */
    public static BankListDialog newInstance(PayInfo payInfo) {
        BankListDialog fragment = new BankListDialog();
        Bundle args = new Bundle();
        args.putSerializable("payInfo", payInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it callback and payInfo, across configuration changes of
        // the host activity.
        setRetainInstance(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("payInfo");
            if (serializable != null) {
                payInfo = (PayInfo) serializable;
            }
        }
    }

    /**
     * Sorts banks into two fixed groups: index GROUP_DEFAULT with an empty title and index
     * GROUP_CREDIT for type "1". A group header hides itself while its group has no banks.
     */
    final class BankAdapter extends BaseExpandableListAdapter {

        private static final int GROUP_DEFAULT = 0;
        private static final int GROUP_CREDIT = 1;

        private static final int GROUP_COUNT = 2;

        private ArrayList<String> groupNames;
        private ArrayList<ArrayList<BankInfo>> groups;

        /**
         * The enclosing fragment, kept so click handlers can reach its activity.
         */
        BankListDialog dialog;

        public BankAdapter(ArrayList<BankInfo> list) {
            super();
            dialog = BankListDialog.this;
            groupNames = new ArrayList<>(GROUP_COUNT);
            groups = new ArrayList<>(GROUP_COUNT);

            // Titles are looked up by group index, so the add order must match GROUP_DEFAULT and
            // GROUP_CREDIT.
            groupNames.add("");
            groupNames.add("信用卡快捷支付");

            for (int i = 0; i < GROUP_COUNT; i++) {
                groups.add(new ArrayList<BankInfo>());
            }

            for (BankInfo bank : list) {
                // Only a type equal to "1" goes to the credit group, and every other value goes to
                // the default group; a null type throws here. Example: types "1", "0", "1" give
                // the default group 1 bank and the credit group 2.
                if (bank.type.equals("1")) {
                    // 信用卡
                    groups.get(GROUP_CREDIT).add(bank);
                } else {
                    groups.get(GROUP_DEFAULT).add(bank);
                }
            }
        }

        @Override
        public int getGroupCount() {
            // Stays two even when a group is empty; getGroupView hides that group's header
            // instead.
            return GROUP_COUNT;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Yields null only for an empty group. An out-of-range childPosition in a non-empty
            // group still throws.
            return groups.get(groupPosition).size() == 0 ? null : groups.get(groupPosition).get(
                    childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                // Converts 15 dp and 5 dp of padding to pixels; at density 2.0 that is 30 px left
                // and right and 10 px top and bottom.
                final float density = BankListDialog.this.getResources().getDisplayMetrics().density;
                convertView.setPadding((int) (15 * density), (int) (5 * density), (int) (15 * density),
                        (int) (5 * density));
            }

            TextView titleView = (TextView) convertView;
            String groupName = (String) getGroup(groupPosition);
            titleView.setText(groupName);

            if (getChildrenCount(groupPosition) == 0) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            BankItemHolder holder;
            Context context = parent.getContext();

            if (convertView == null) {
                // A row is inflated only when none is recycled. Its subviews are cached in a
                // BankItemHolder stored as the view tag, and layout and ids are resolved by name
                // at runtime.
                convertView = View.inflate(context,
                        DHResourceUtils.getLayout("dh_pay_item", context), null);
                holder = new BankItemHolder();
                holder.row = convertView.findViewById(DHResourceUtils.getId("dh_pay_item", context));
                holder.icon = (ImageView) convertView.findViewById(DHResourceUtils.getId(
                        "dh_payitem_img", context));
                holder.title = (TextView) convertView.findViewById(DHResourceUtils.getId(
                        "dh_payitem_title", context));
                holder.desc = (TextView) convertView.findViewById(DHResourceUtils.getId(
                        "dh_payitem_desc", context));
                // The description line stays hidden for every bank row.
                holder.desc.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (BankItemHolder) convertView.getTag();
            }

            final BankInfo bank = (BankInfo) getChild(groupPosition, childPosition);
            if (bank != null) {
                // The icon URL is bankimgurl followed by the bank id and ".png"; for id 12 that is
                // bankimgurl + "12.png".
                imageLoader.display(holder.icon, payInfo.bankimgurl + bank.id + ".png");

                holder.title.setText(bank.name);

                // The listener is set again on each bind because a recycled row may now show a
                // different bank.
                holder.row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Adds the bank with "&", so redicurl is expected to already carry a query
                        // string; id 12 appends "&bank_type=12".
                        String directUrl = payInfo.redicurl + "&bank_type=" + bank.id;

                        DirectPayChannel.getInstance()
                                .pay(dialog.getActivity(), directUrl, new IDHSDKCallback() {

                                    @Override
                                    public void onDHSDKResult(int requestCode, int resultCode,
                                            String data) {
                                        // Only request code 2 is handled. On failure the dialog
                                        // stays open so another bank can be chosen.
                                        if (requestCode == 2) {
                                            if (resultCode == 0) {
                                                if (callback != null) {
                                                    callback.onDHSDKResult(2, 0, data);
                                                }
                                                // Reports first, because dismissDialog nulls
                                                // callback.
                                                dismissDialog();
                                            } else {
                                                // 支付失败
                                                if (callback != null) {
                                                    callback.onDHSDKResult(2, 1, data);
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                });
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches a row's subviews so findViewById runs only when the row is inflated.
     */
    static final class BankItemHolder {
        View row;
        ImageView icon;
        TextView title;
        TextView desc;
    }

    static final class GroupHolder {
        private TextView groupTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        View rootView = inflater.inflate(
                CompatResourceUtils.getLayout("dh_bank_list", context), container,
                false);

        // tapping the area around the list cancels the payment
        this.container = rootView.findViewById(CompatResourceUtils.getId("dh_banklist_container", context));
        // Reports the failure before dismissing, because dismissDialog nulls callback.
        this.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("onClick cancel container");
                callbackFail("user cancel");
                dismissDialog();
            }
        });

        bankList = (ExpandableListView) rootView.findViewById(CompatResourceUtils.getId("dh_banklist", context));
        View cancelButton = rootView.findViewById(CompatResourceUtils.getId("dh_paylist_btn",
                context));

        // The cancel button follows the same path as a tap on the surrounding area: failure
        // report, then dismiss.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("onClick cancel button");
                callbackFail("user cancel");
                dismissDialog();
            }
        });

        adapter = new BankAdapter(payInfo.banklist);
        bankList.setAdapter(adapter);
        // Returning true consumes group clicks, so tapping a header never collapses its group.
        bankList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });

        imageLoader = FinalBitmap.create(context);
        adapter.notifyDataSetChanged();
        // Expands both groups so all banks are visible without taps.
        int count = adapter.getGroupCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                bankList.expandGroup(i);
            }
        }

        // requestWindowFeature has to run before the dialog gets its content view, which the
        // fragment sets after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // A touch outside the dialog cancels it, which reaches onCancel and reports failure.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setDimAmount(0f);// 设置Dialog后面的蒙层，0为透明
        getDialog().getWindow().getAttributes().windowAnimations = DHResourceUtils.getStyle(
                "anim_from_bottom", context);
        this.setCancelable(true);
        return rootView;
    }

    /**
     * Runs for the back key or an outside touch. dismiss() through dismissDialog does not call
     * onCancel, so a completed payment is not also reported as cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        Log.d("onCancelDialog");
        callbackFail("user cancel");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("onStart");
        // Width is applied in onStart, once the dialog window is showing.
        setFullWidth();
    }

    private void setFullWidth() {
        // set dialog width
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Same success report the bank-row handler sends, with request code 2 and result 0.
     */
    private void callbackOk(String data) {
        Log.d("callbackOk: " + data);
        if (callback != null) {
            callback.onDHSDKResult(2, 0, data);
        }
    }

    /**
     * Reports request code 2 with result 1, the failure code the managers treat as any non-zero
     * value.
     */
    public void callbackFail(String data) {
        Log.d("callbackFail: " + data);
        if (callback != null) {
            callback.onDHSDKResult(2, 1, data);
        }
    }

    public final void showDialog(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }

    /**
     * After this, every report from this dialog is a no-op because callback is null.
     */
    public void dismissDialog() {
        BankListDialog.this.dismiss();
        if (callback != null) {
            callback = null;
        }
    }

    public void setCallback(IDHSDKCallback callback) {
        this.callback = callback;
    }
}
