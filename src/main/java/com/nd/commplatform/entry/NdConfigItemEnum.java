package com.nd.commplatform.entry;

/**
 * 配置项
 */
public enum NdConfigItemEnum
{
    /**
     * Names stand as they are; renaming an entry changes its name() and valueOf() strings.
     */
    PersionInfo,            //个人信息设置
    PermitManage,           //个人隐私权限设置
    PermissionSet,          //游戏权限设置
    Bean91Charge,           //91点充值
    SystemMessage,          //系统消息
    RechargeConsum_Recode,  //充值、消费记录
    SwitchAccount,          //切换账号
    CheckUpdate,            //版本检测
    Feedback,               //常见问题及反馈
    About;                  //关于
}
