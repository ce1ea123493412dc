/*
 * Shows a centered login dialog with one button for each channel name passed to newInstance. It
 * reports the outcome through the base dialog's callbackOk or callbackFail. onCreate reads the
 * channel array from the arguments, and onCreateView builds the grid and its adapter. Tapping a
 * button in SigninAdapter.getView runs doLogin, which sends "guest" to guestLogin and every other
 * name to login with the shared CrossLoginCallback. On success the login type is saved with
 * PreferencesStorageUtil, so a later showing can mark the guest button as last used. A failed
 * guest login that carries linked accounts stores them and redraws the grid without guest.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.utils.ChannelUtils;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DHSigninUnionDialog extends DHPlatformBaseDialog {
    /**
     * Type saved on a successful channel login. doLogin sets it just before login() runs, and
     * leaves it unchanged for a channel name outside the four in its switch.
     */
    private int loginType = 0;

    /**
     * Channels travel in the argument bundle under "channels", so they survive fragment
     * re-creation; onCreate reads them back into mChannels.
     */
    public static DHSigninUnionDialog newInstance(@NonNull String[] channels) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("channels", channels);

        DHSigninUnionDialog dialog = new DHSigninUnionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Shared by every non-guest channel login. On success it stores loginType, so loginType must
     * be set before login() is called.
     */
    private class CrossLoginCallback implements IDHSDKCallback {
        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String resultMessage) {
            switch (requestCode) {
                // Only requestCode 1 is acted on; other request codes fall through and do nothing.
                case 1:
                    switch (resultCode) {
                        case 0:
                            //login successfully.
                            PreferencesStorageUtil.setLoginType(context, loginType);
                            callbackOk(requestCode, resultMessage);
                            dismissDialog();
                            break;
                        default:
                            //login fail.
                            isForceClose(resultMessage);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Adapter showing one login button per channel.
     */
    private class SigninAdapter extends ArrayAdapter<String> {
        private final int resId;
        private CrossLoginCallback crossLoginCallback;

        /**
         * resource is the item layout inflated for each cell, and the one CrossLoginCallback
         * created here is reused for every non-guest tap.
         */
        public SigninAdapter(Context context, int resource) {
            super(context, resource);
            resId = resource;
            crossLoginCallback = new CrossLoginCallback();
        }

        private void doLogin(String channel) {
            Activity activity = getShowActivity();
            // A missing host activity or an empty name shows the sign-in failure toast and starts
            // no login.
            if (activity == null || DHTextUtils.isEmpty(channel)) {
                showSigninFail(mCtx);
                return;
            }

            Log.d("doLogin:" + channel);
            if (channel.equals("guest")) {
                // guest login
                DHPlatform2dhunion.getInstance().guestLogin(activity, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultMessage) {
                        switch (requestCode) {
                            case 1:
                                switch (resultCode) {
                                    case 0:
                                        //login successfully.
                                        PreferencesStorageUtil.setLoginType(context, PreferencesStorageUtil.TYPE_GUEST);
                                        callbackOk(requestCode, resultMessage);
                                        dismissDialog();
                                        break;
                                    default:
                                        //login fail.
                                        GuestLoginData guestLoginData = DHJsonUtils.fromJson(resultMessage, GuestLoginData.class);
                                        // A failed guest login whose JSON result is 5 carries
                                        // linked channels in bindChannel. They are stored, and the
                                        // grid is rebuilt without guest along with a toast naming
                                        // them. Any other failure, or JSON that does not parse,
                                        // leaves the dialog as it was.
                                        if (guestLoginData != null && guestLoginData.result == 5) {
                                            setLinkedAccount(guestLoginData.bindChannel);
                                            showHideLinkedInfo(linkedInfos);
                                        }
                                }
                                break;
                            default:
                        }
                    }
                });
            } else {
                // channel login
                switch (channel) {
                    case "google":
                        loginType = PreferencesStorageUtil.TYPE_GOOGLE;
                        break;
                    case "facebook":
                        loginType = PreferencesStorageUtil.TYPE_FACEBOOK;
                        break;
                    case "naver":
                        loginType = PreferencesStorageUtil.TYPE_NAVER;
                        break;
                    case "jcode":
                        loginType = PreferencesStorageUtil.TYPE_JCODE;
                        break;
                }
                DHPlatform2dhunion.getInstance().login(activity, channel, crossLoginCallback);
            }
        }


        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // A recycled convertView is reused as is; only a null one is inflated, with
            // attachToRoot false because the GridView adds the cell itself.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mCtx);
                view = inflater.inflate(resId, parent, false);
            }

            TextView nameText = (TextView) DHUIHelper.findViewById(view, "dhui_item_tv", mCtx);
            ImageButton loginButton = (ImageButton) DHUIHelper.findViewById(view, "dhui_item_btn", mCtx);


            final String channel = getItem(position);
            // The listener is replaced on every bind, so a recycled cell logs in with the channel
            // at its current position.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doLogin(channel);

                }
            });

            // The empty check guards substring(0, 1) in the label below; for example "naver"
            // becomes "Naver".
            if (!DHTextUtils.isEmpty(channel)) {
                DHUIHelper.setLanguage(getActivity());
                // When the last stored login was guest, the guest button takes the "_last_bg"
                // drawable. Every other button, and guest otherwise, takes "_bg"; for example
                // "google" loads "dhui_login_google_bg".
                if (channel.equals("guest") && PreferencesStorageUtil.getLoginType(context) == PreferencesStorageUtil.TYPE_GUEST) {
                    loginButton.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_last_bg", mCtx));
                }
                else {
                    loginButton.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_bg", mCtx));
                }

                // capitalized channel name as label
                nameText.setText(new StringBuilder().append(channel.substring(0, 1).toUpperCase()).append(channel.substring(1)).toString());
            }
            return view;
        }
    }

    private String[] mChannels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, mChannels stays null and the grid gets no buttons.
            mChannels = bundle.getStringArray("channels");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // dialog display location in center.
        lp.gravity = Gravity.CENTER;
        // dialog size as follows.
        lp.width = dip2px(context, 300);
        // Width is fixed at 300dp through dip2px, for example 600px at density 2.0, while height
        // follows the content. context is assigned in onCreateView, which the fragment lifecycle
        // runs before onStart.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private Context context;
    private GridView gridView;
    private TextView versionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set the dialog style.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setDimAmount(0.1f);

        // keep the dialog open on outside touches.
        getDialog().setCanceledOnTouchOutside(false);

        //callback when cancel login dialog
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up reports, once per press; returning false lets the default back
                // handling still cancel the dialog after the failure callback.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    callbackFail(1, "login cannel");
                }
                return false;
            }
        });

        // Kept for use outside this method: the preference writes in the callbacks, the sizing in
        // onStart and the linked-account toast.
        context = inflater.getContext();

        View view = inflater.inflate(DHResourceUtils.getLayout("dialog_dhui_login", context), null);
        gridView = (GridView) view.findViewById(DHResourceUtils.getId("dhui_grid_view", context));
        versionText = (TextView) view.findViewById(DHResourceUtils.getId("dhui_version_text", context));

        try {
            // plugin_version is read as a JSON object, and the label shows its "dhunion" field. It
            // shows just "v" when that key is absent, since optString returns an empty string. On
            // a parse error the label keeps its layout text.
            String version = DHAndroidUtils.tool(context, "plugin_version");
            Log.d("plugin_version:" + version);
            JSONObject info = new JSONObject(version);
            versionText.setText("v" + info.optString("dhunion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter must exist before showHideLinkedInfo below, which clears it and fills it
        // again.
        signinAdapter = new SigninAdapter(mCtx, DHResourceUtils.getLayout("dialog_dhui_item", mCtx));

        ArrayList<String> channels = new ArrayList<String>();
        if (mChannels != null && mChannels.length > 0) {
            // Every entry is added, empty or not; ChannelUtils.getChannel only decides whether the
            // name is logged.
            for (String channel : mChannels) {

                if (!DHTextUtils.isEmpty(channel)) {
                    if (ChannelUtils.getChannel(channel) != null) {
                        Log.d("channel:" + channel);
                    }
                }
                channels.add(channel);
            }
        }
        Log.d("channels:" + channels.size());

        // The adapter is attached only when there is at least one channel. One column per channel
        // puts all buttons in a single row.
        if (channels.size() > 0) {
            gridView.setNumColumns(channels.size());
            signinAdapter.addAll(channels);
            gridView.setAdapter(signinAdapter);
        }

        // Rebuilds the list from mChannels again, so it replaces what was added above. linkedInfos
        // is non-null here only if setLinkedAccount ran before the view was created.
        showHideLinkedInfo(linkedInfos);

        // The dh_nologo flag from the framework config hides the logo but keeps its space, since
        // INVISIBLE still takes up layout room.
        boolean noLogo = DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_nologo");
        if (noLogo) {
            view.findViewById(DHResourceUtils.getId("dhui_logo", context)).setVisibility(View.INVISIBLE);
        }

        view.findViewById(DHResourceUtils.getId("dhui_btn_close", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the button reports the same cancel failure as the back key.
                dismissDialog();
                callbackFail(1, "login cannel");
            }
        });

        // return the layout view.
        return view;
    }

    private LinkedInfo linkedInfos[];
    private SigninAdapter signinAdapter = null;

    /**
     * With linked accounts, every channel except guest is shown and a toast lists the linked
     * channels. Otherwise all channels are shown. Both branches need gridView and
     * signinAdapter to be set first.
     */
    private void showHideLinkedInfo(LinkedInfo[] results) {
        if (results != null && results.length > 0) {
            String linkHint = "";
            // Each linked channel maps to the string "dh_signin_<channel>". For google and
            // facebook, the two names are joined by spaces, trimmed and put into the
            // dh_err_link_login format.
            for (int i = 0, n = results.length; i < n; i++) {
                linkHint += getLinkHint(getActivity(), results[i].channel) + " ";
            }
            DHUIHelper.ShowToast(context, String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), linkHint.trim()));

            ArrayList<String> channels = new ArrayList<String>();
            if (mChannels != null && mChannels.length > 0) {
                for (String s : mChannels) {
                    if (!s.equals("guest")) {
                        channels.add(s);
                    }
                }
            }

            // The column count tracks the visible buttons, so removing guest shortens the row by
            // one.
            gridView.setNumColumns(channels.size());
            signinAdapter.clear();
            signinAdapter.addAll(channels);
            signinAdapter.notifyDataSetChanged();
        } else {
            ArrayList<String> channels = new ArrayList<String>();
            if (mChannels != null && mChannels.length > 0) {
                for (String s : mChannels) {
                    channels.add(s);
                }
            }

            gridView.setNumColumns(channels.size());
            signinAdapter.clear();
            signinAdapter.addAll(channels);
            signinAdapter.notifyDataSetChanged();
        }
    }

    private String getLinkHint(final Context ctx, String channel) {
        // Builds the key from the channel name; for example "facebook" gives "dh_signin_facebook".
        return DHResourceUtils.getString("dh_signin_" + channel, ctx);
    }

    private void showSigninFail(final Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
    }

    /**
     * Public, so callers can pass linked accounts before the dialog shows. Once the view exists,
     * showHideLinkedInfo must also be called for the grid to change, as the guest callback does.
     */
    public void setLinkedAccount(LinkedInfo linkedInfos[]) {
        this.linkedInfos = linkedInfos;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 300dp at density 1.5 gives 450.5,
     * returned as 450.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 600px at density 2.0 gives 300.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
