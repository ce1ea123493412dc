/*
 * Log handler registered under tag "301". Each call passes the message to the base class's
 * log(message, type) and also appends a timestamped line, prefixed with the server value, to a
 * file in the directory given by the inherited entity.
 */
package com.dh.log.server;

import android.annotation.SuppressLint;

import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.server.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DHServerHandler extends DHBaseHandler {
    public final static String TAG = ServerType.LOCAL;
    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void log(String server,String line,String message, char type){
        // The server argument is passed into logHandler's first parameter, so it is the value
        // written into the file text and given to writeLog.
        log(message,type);
        logHandler(server,message,type);
    }

    // 对输入的消息内容进行log分类处理
    @SuppressLint("SimpleDateFormat")
    private void logHandler(String line,String message, char type) {
        // 时间格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss ");
        // 获取没格式化的时间戳
        Date date = new Date(System.currentTimeMillis());
        // 通过时间格式得到一个格式化好的时间样式-并带上日志
        String text = sdf.format(date)+" : "+line+": "+message;
        // 本地记录子线程-数据保存
        FileUtils.writeLog(entity.getFileDirectory(), text ,line, type);
    }

    /**
     * Holds the tag constant that TAG reads.
     */
    public class ServerType {
        public static final String LOCAL = "301";
    }
}
