/*
 * Shows a full-width dialog at the bottom of the screen that lists payment options taken from its
 * arguments. When a row is tapped, the code builds an order JSON from payInfo plus that item's
 * cmd, posts it to the action URL from DHPaySDKHelper, and hands the reply's data to
 * PayChannelManager if the result is 1. Every outcome goes to the callback set by setCallback,
 * with what 2 and code 0 for success or 1 for failure; the cancel paths report "user cancel".
 * closeDialog clears that callback, so any report made after the dialog closes reaches no one.
 */
package com.dh.paysdk.pay;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.compat.CompatResourceUtils;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.DHPaySDKHelper;
import com.dh.paysdk.entities.PayItem;
import com.dh.paysdk.http.DialogCallBack;
import com.dh.paysdk.http.PayHttpUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayListFragment extends DialogFragment {
	/**
	 * Read back from the arguments in onCreate; it stays null when there are no arguments, and the
	 * adapter then shows zero rows.
	 */
	private ArrayList<PayItem> payList;

	private View container;
	private ListView listView;

	private PayItemAdapter adapter;

	private FinalBitmap bitmapLoader;

	/**
	 * Order JSON text; it defaults to "" when missing. new JSONObject("") then throws, order stays
	 * null and "" is posted as the body.
	 */
	private String payInfo;

	/**
	 * Both values go into the arguments bundle, so they come back when the system re-creates the
	 * fragment; the list must hold Serializable items.
	 */
	public static PayListFragment newInstance(String payInfo, ArrayList<PayItem> payList) {
		PayListFragment fragment = new PayListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("payInfo", payInfo);
		bundle.putSerializable("payList", payList);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true); // 添加屏幕旋转缓冲
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Unchecked cast of the Serializable list stored by newInstance.
			payList = (ArrayList<PayItem>) bundle.get("payList");
			payInfo = bundle.getString("payInfo", "");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		View view = inflater.inflate(CompatResourceUtils.getLayout("dh_pay_list", context), container, false);
		// Tapping this surrounding view, rather than a row, is treated as a user cancel.
		this.container = view.findViewById(CompatResourceUtils.getId("dh_paylist_container", context));
		this.container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("onClick cancel container");
				// Failure is reported before closeDialog, because closeDialog nulls the callback;
				// in the other order the report would be dropped.
				onPayFailure("user cancel");
				closeDialog();
			}
		});
		listView = (ListView) view.findViewById(CompatResourceUtils.getId("dh_paylist", context));

		view.findViewById(CompatResourceUtils.getId("dh_paylist_btn", context)).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("onClick cancel button");
						onPayFailure("user cancel");
						closeDialog();
					}
				});

		// The adapter is created before bitmapLoader, but getView only runs once the list is laid
		// out, so bitmapLoader is set by then.
		adapter = new PayItemAdapter();
		listView.setAdapter(adapter);

		bitmapLoader = FinalBitmap.create(context);

		// Window styling: no title, transparent background, anchored to the bottom, no dimming
		// behind it, and a slide-in animation style looked up by name.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		// A touch outside the dialog, like the back key, goes through onCancel and reports "user
		// cancel".
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setDimAmount(0);
		getDialog().getWindow().getAttributes().windowAnimations = DHResourceUtils.getStyle(
				"anim_from_bottom", context);

		setCancelable(true);
		return view;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Reports failure but does not clear the callback, unlike the cancel buttons that call
		// closeDialog.
		super.onCancel(dialog);
		Log.d("onCancelDialog");
		onPayFailure("user cancel");
	}

	@Override
	public final void onStart() {
		super.onStart();
		Log.d("onStart");
		// Runs on every start, so the dialog window is widened to MATCH_PARENT again each time it
		// is shown or restored.
		setFullWidth();
	}

	private void setFullWidth() {
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}

	private void onPaySuccess(String message) {
		Log.d("callbackOk: " + message);
		closeDialog();
		if (callback != null) {
			callback.onDHSDKResult(2, 0, message);
		}
	}

	/**
	 * Leaves the dialog open, so after a failed or refused order the user can pick another item.
	 */
	public final void onPayFailure(String message) {
		Log.d("callbackFail: " + message);
		if (callback != null) {
			callback.onDHSDKResult(2, 1, message);
		}
	}

	public final void showDialog(FragmentManager fragmentManager, String tag) {
		show(fragmentManager, tag);
	}

	public final void closeDialog() {
		// Clearing the callback after dismiss means results that arrive later from a channel or an
		// HTTP reply are not delivered.
		dismiss();
		if (callback != null) {
			callback = null;
		}
	}

	/**
	 * Package-private so the adapter's anonymous callbacks can read it through getFragment.
	 */
	IDHSDKCallback callback;

	public final void setCallback(IDHSDKCallback callback) {
		this.callback = callback;
	}

	/**
	 * Reads the outer payList directly, so the row count and items always follow that field.
	 */
	final class PayItemAdapter extends BaseAdapter {
		String cmdLink = "";

		@Override
		public final Object getItem(int position) {
			return getPayItem(position);
		}

		private PayItemAdapter() {}

		@Override
		public final int getCount() {
			return payList == null ? 0 : payList.size();
		}

		private PayItem getPayItem(final int position) {
			// With a null list it returns null, and getView then leaves the row unbound.
			return payList == null ? null : payList.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final Activity activity = getActivity();
			ItemHolder itemHolder = null;
			View row;
			// Rows are inflated only when no recycled view is given; the holder is kept in the
			// row's tag so later binds skip the findViewById lookups.
			if (convertView == null) {
				row = View.inflate(activity, DHResourceUtils.getLayout("dh_pay_item", activity), null);
				itemHolder = new ItemHolder();
				itemHolder.itemLayout = row.findViewById(DHResourceUtils.getId("dh_pay_item", activity));
				itemHolder.icon = (ImageView) row.findViewById(DHResourceUtils.getId("dh_payitem_img",
						activity));
				itemHolder.titleView = (TextView) row.findViewById(DHResourceUtils.getId("dh_payitem_title",
						activity));
				itemHolder.descView = (TextView) row.findViewById(DHResourceUtils.getId("dh_payitem_desc",
						activity));
				row.setTag(itemHolder);
			} else {
				row = convertView;
				itemHolder = (ItemHolder) row.getTag();
			}
			final PayItem item = getPayItem(position);
			if (item != null) {
				// The icon is loaded from item.imgurl by the FinalBitmap loader created in
				// onCreateView.
				bitmapLoader.display(itemHolder.icon, item.imgurl);
				itemHolder.titleView.setText(item.payname);
				itemHolder.descView.setText(item.info);
				// A new listener is set on each bind, so a recycled row always acts on the item
				// now shown in it.
				itemHolder.itemLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// cmd is parsed as an integer; -1 reports "server busy" without any
						// request, and a non-numeric cmd throws NumberFormatException in the click
						// handler.
						if (Integer.valueOf(item.cmd) == -1) {
							getFragment().onPayFailure("server busy, try later");
						} else {
							JSONObject order = null;
							try {
								// For example, payInfo {"a":1} with cmd "5" becomes
								// {"a":1,"paychannel":"","cmd":"5"}.
								order = new JSONObject(payInfo);
								order.put("paychannel", "");
								order.put("cmd", item.cmd);
							} catch (JSONException e) {
								new DHException(e).log();
							}
							PayHttpUtils.postJson(getFragment().getActivity(),
									DHPaySDKHelper.getInstance().getPayAPIListInfo().getSdkcp_actionurl(),
									order == null ? "" : order.toString(), new DialogCallBack(getFragment()
											.getActivity()) {
										@Override
										public void handleSuccess(String t) {
											super.handleSuccess(t);
											Log.d(t);
											try {
												JSONObject reply = new JSONObject(t);
												// optInt yields 0 when "result" is missing or not
												// numeric, which falls to the default branch.
												int resultCode = reply.optInt("result");
												switch (resultCode) {
												case 1:
													String data = reply.optString("data");
													String orderId = reply.optString("orderid");
													// Stored in the adapter field; the latest successful
													// reply overwrites it.
													cmdLink = reply.optString("cmdLink");
													// Hands cmdLink and orderid to the manager before starting the
													// channel payment.
													PayChannelManager.setPayParams(cmdLink, orderId);
													PayChannelManager.getInstance().pay(getFragment().getActivity(), data,
															new IDHSDKCallback() {
																@Override
																public void onDHSDKResult(int what, int code,
																		String result) {
																	// On success the report comes before closeDialog,
																	// since closing nulls the callback; a failure keeps
																	// the dialog open.
																	if (code == 0) {
																		if (getFragment().callback != null) {
																			getFragment().callback.onDHSDKResult(
																					2, 0, result);
																		}
																		getFragment().closeDialog();
																	} else {
																		if (getFragment().callback != null) {
																			getFragment().callback.onDHSDKResult(
																					2, 1, result);
																		}
																	}
																}
															});
													break;

												case 2:
													getFragment().onPayFailure("already payed");
													break;

												case 3:
													getFragment().onPayFailure("invalid pay params");
													break;

												default:
													getFragment().onPayFailure("no result type defined");
													break;
												}
											} catch (JSONException e) {
												new DHException(e).log();
												// A reply that is not valid JSON is reported as a
												// failure carrying the parser's message.
												getFragment().onPayFailure(e.getLocalizedMessage());
											}
										}

										@Override
										public void onFailure(Throwable t, int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											// Network or HTTP errors are reported with the
											// throwable, error number and message joined into one
											// string.
											getFragment().onPayFailure(
													"Throwable: " + String.valueOf(t) + ", errorNo: " + errorNo
															+ ", strMsg: " + strMsg);
										}
									});
						}
					}
				});
			}

			return row;
		}

		/**
		 * Runs the same order flow as a row tap for a given item, calling the outer fragment
		 * directly instead of through getFragment.
		 */
		public final void pay(final PayItem item) {
			if (Integer.valueOf(item.cmd) == -1) {
				PayListFragment.this.onPayFailure("server busy, try later");
			} else {
				JSONObject order = null;
				try {
					order = new JSONObject(payInfo);
					order.put("paychannel", "");
					order.put("cmd", item.cmd);
				} catch (JSONException e) {
					new DHException(e).log();
				}
				PayHttpUtils.postJson(PayListFragment.this.getActivity(), DHPaySDKHelper.getInstance()
						.getPayAPIListInfo().getSdkcp_actionurl(), order == null ? "" : order.toString(),
						new DialogCallBack(PayListFragment.this.getActivity()) {
							@Override
							public void handleSuccess(String t) {
								super.handleSuccess(t);
								Log.d(t);
								try {
									JSONObject reply = new JSONObject(t);
									int resultCode = reply.optInt("result");
									switch (resultCode) {
									case 1:
										String data = reply.optString("data");
										String orderId = reply.optString("orderid");
										cmdLink = reply.optString("cmdLink");
										PayChannelManager.setPayParams(cmdLink, orderId);
										PayChannelManager.getInstance().pay(PayListFragment.this.getActivity(), data, new IDHSDKCallback() {
											@Override
											public void onDHSDKResult(int what, int code, String result) {
												if (code == 0) {
													if (PayListFragment.this.callback != null) {
														PayListFragment.this.callback.onDHSDKResult(2,
																0, result);
													}
													closeDialog();
												} else {
													if (PayListFragment.this.callback != null) {
														PayListFragment.this.callback.onDHSDKResult(2, 1,
																result);
													}
												}
											}
										});
										break;

									case 2:
										PayListFragment.this.onPayFailure("already payed");
										break;

									case 3:
										PayListFragment.this.onPayFailure("invalid pay params");
										break;

									default:
										PayListFragment.this.onPayFailure("no result type defined");
										break;
									}
								} catch (JSONException e) {
									new DHException(e).log();
									PayListFragment.this.onPayFailure(e.getLocalizedMessage());
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								PayListFragment.this.onPayFailure("Throwable: " + String.valueOf(t) + ", errorNo: "
										+ errorNo + ", strMsg: " + strMsg);
							}
						});
			}
		}

		/**
		 * Caches one row's child views, so binding a recycled row needs no lookups.
		 */
		final class ItemHolder {
			View itemLayout;
			ImageView icon;
			TextView titleView;
			TextView descView;

			private PayItemAdapter adapter;
		}

		/**
		 * Gives the anonymous listeners and callbacks inside the adapter a handle on the enclosing
		 * fragment.
		 */
		final PayListFragment getFragment() {
			return PayListFragment.this;
		}
	}
}
