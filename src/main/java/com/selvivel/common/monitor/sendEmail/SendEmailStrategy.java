/*
 * Decides, for each MonitorInfo, whether an alert email is sent.
 */
package com.selvivel.common.monitor.sendEmail;

import com.selvivel.common.monitor.MonitorInfo;

public interface SendEmailStrategy {

    /**
     * 发送邮件的逻辑，这个逻辑应该根据其他信息判断，是否需要发送邮件
     */
    void send(MonitorInfo info);
}
