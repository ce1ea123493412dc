/*
 * Single-method callback receiving a DeviceInfo, with no failure method.
 */
package com.dh.loginsdk.listener;

import com.dh.loginsdk.entities.DeviceInfo;

/**
 * 设备信息回调
 */
public interface GetDeviceInfoListening {

	void OnSuccess(DeviceInfo deviceInfo);
}
