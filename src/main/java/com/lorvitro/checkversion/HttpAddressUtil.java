/*
 * Holds the server endpoint URLs in one place: each getter appends a fixed path to HTTP_DOMAIN,
 * which joins the HTTPS scheme to the domain constant, so changing DOMAIN moves every call to
 * another host. Every method is static, and nothing is cached or kept per instance. Callers get an
 * address by calling the matching getter. A second base, HTTP_IP_PORT, joins the same scheme to an
 * IP host and port in host:port form.
 */
package com.lorvitro.checkversion;

import com.lorvitro.ylhc.Constants;

public class HttpAddressUtil {
    private static final String HTTP = "https://";
    private static final String DOMAIN = "www.stocktrade.example";

    /**
     * HTTP_DOMAIN is a constant expression, so any class that reads it directly embeds its value
     * and must be rebuilt when DOMAIN changes. Callers that go through the getters read the value
     * from inside this class instead.
     */
    public static final String HTTP_DOMAIN = HTTP + DOMAIN;

    private static final String IP = "203.0.113.10";
    private static final int PORT = 23333;
    /**
     * Built as scheme + IP + ":" + PORT with no trailing slash, so any path appended to it must
     * start with "/", as the getters do for HTTP_DOMAIN.
     */
    public static final String HTTP_IP_PORT = HTTP + IP + ":" + PORT;
    // 获取下载APK的路径
    public static String getDownloadAPKUrl(){
        // Unlike the other getters, the result depends on Constants.APK_NAME. The local copy is
        // saved under a separate constant, Constants.SAVE_APK_NAME, through Utils.getSaveAPKPath.
        return HttpAddressUtil.HTTP_DOMAIN + "/app/android/" + Constants.APK_NAME;
    }

    // 添加自选股
    public static String getAddFavoritesUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/usermgnt/favorites";
    }
    // 全局，获取版本号信息接口
    public static String getCheckVersionUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/phone/niuQiGuPiao/getVersion";
    }

    // 获取广告栏数据接口
    public static String getBannerListUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/phone/getAds";
    }

    // 股票交易 -- 查询
    public static String getStockTradeUrl(){
        // Stock lookup by code lives under /stockTrade, as do the order preview, entrust, revoke
        // and order-list calls further down.
        return HttpAddressUtil.HTTP_DOMAIN + "/stockTrade/queryByStockCode";
    }

    // 短信 -- 获取验证码
    public static String getRequestMsgCodeUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/usermgnt/sendVerificationCode";
    }
    // 短信 -- 验证验证码
    public static String getCheckMsgCodeUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/usermgnt/verificationCode";
    }
    // 判断手机号码是否可以注册
    public static String getCheckPhoneNumberUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/usermgnt/judgePhoneNum";
    }
    // 用户登录接口
    public static String getLoginUrl(){
        // Login sits at the server root, not under /usermgnt like the other account calls around
        // it.
        return HttpAddressUtil.HTTP_DOMAIN + "/loginAuth";
    }
    // 新用户注册接口
    public static String getRegisterUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/usermgnt/register";
    }
    // 用户用于忘记密码处理的接口
    public static String getResetPasswordUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/usermgnt/findPassword";
    }
    // 身份认证
    public static String getCertifyUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/usermgnt/identityAdd";
    }
    // 获取总的资金流水
    public static String getFlowRecordUrl(){
        // The overall fund flow comes from the /cachFlowing module, while per-stock records in
        // getQueryFlowUrl come from /stockTrade.
        return HttpAddressUtil.HTTP_DOMAIN + "/cachFlowing/queryFlowingWater";
    }
    // 获取指定股票流水
    public static String getQueryFlowUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/stockTrade/queryStockRecords";
    }
    // 获取指定plate的信息
    public static String getPlateInfoUrl(){
        // Served from the root path /getRemaining, outside the /myAsset group used by the other
        // plate detail calls.
        return HttpAddressUtil.HTTP_DOMAIN + "/getRemaining";
    }
    // 获取plate列表
    public static String getPlateListUrl(){
        // The plate list is read from the /credit module, the same module that serves fee rates
        // and capital applications below.
        return HttpAddressUtil.HTTP_DOMAIN + "/credit/accountInfo";
    }

    // 获取plate的详细资金信息
    public static String getPlateDetailInfoUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/myAsset/getPlateDetailById";
    }
    // 获取系统默认plate的详细资金信息
    public static String getPlateDefaultInfoUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/myAsset/getPlateDefault";
    }

    // 待审核的资金流水列表
    public static String getCapitalListUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/myCreditAjax";
    }

    // 查看资金审核的结果信息
    public static String getCapitalOrderDetailUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/queryCreditOrderDetail";
    }

    // 修改plate名称
    public static String getChangePlateNameUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/myAsset/editPlate";
    }

    // 获取plate的可用余额
    public static String getPlateAvailableBalanceUrl(){
        // A plate's available balance is looked up through /stockTrade, while the holdings of the
        // same plate come from /stockHold.
        return HttpAddressUtil.HTTP_DOMAIN + "/stockTrade/queryByPlateId";
    }

    // 获取plate的持仓数据
    public static String getHoldStocksUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/stockHold/queryHoldByPlateId";
    }

    // 再次申请资金
    public static String getApplyCapitalUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/credit/applyFintheirce";
    }

    // 查询获取费率、保证金比例等信息
    public static String getCapitalRateInfoUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/credit/feeRate";
    }

    // 获取用户信息
    public static String getUserInfoUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/getUserInfoForPhone";
    }

    // 创建资金划拨
    public static String getTransferUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/myAsset/transferFund";
    }

    // 创建plate
    public static String getCreatePlateUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/myAsset/addPlate";
    }

    // 修改密码接口
    public static String getChangePasswordUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/usermgnt/changePassword";
    }

    // 绑定新手机接口
    public static String getBindPhoneUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/usermgnt/modifyPhone";
    }

    // 获取客户指定股票的分时图
    public static String getStockStatMinuteUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/market/getStockStatMinute";
    }

    // 获取自选股信息
    public static String getSelectStockUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/stockStat/getCommonSelectStock";
    }
    //查询自选股信息
    public static String getSearchUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/market/stockQuery";
    }

    // 获取自选行情信息
    public static String getSelfChoiceListUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/market/querySelfStock";
    }

    // 预览股票行情单，计算实际持仓金额
    public static String getPreStockOrderUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/stockTrade/previewStockOrder";
    }

    // 股票下单接口
    public static String getEntrustStockOrderUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/stockTrade/entrust";
    }

    // 撤消指定股票订单
    public static String getRevokeOrderUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/stockTrade/revokeOrder";
    }

    // 获取指定stockCode的订单列表
    public static String getRevokeOrderListUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/stockTrade/queryOrderList";
    }

    //添加支付宝账号接口
    public static String getAddAlipayAccountUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/payChannelAccount/addAlipayAccount";
    }

    //获取支付宝账号列表接口
    public static String getAlipayAccountListUrl(){
        // The account list is read from the preAddAlipayAccount path, which differs from the path
        // of the add call above.
        return HttpAddressUtil.HTTP_DOMAIN + "/payChannelAccount/preAddAlipayAccount";
    }

    //获取支付宝转账账户分配
    public static String getAlipayTransferUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/phone/getAlipayTransferAddress";
    }

    //添加银行卡接口
    public static String getBindCardUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/payChannelAccount/addPayChannelAccount";
    }

    //银行卡提现请求
    public static String getWithdralsUrl(){
        // Withdrawals go to the /payment module, while card management stays under
        // /payChannelAccount.
        return HttpAddressUtil.HTTP_DOMAIN + "/payment/createWithdrawOrder";
    }
    //提交客户反馈
    public static String getFeedbackUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/topic/addFeedBack";
    }
    //获取银行卡列表接口
    public static String getBankCardListUrl(){
        return HttpAddressUtil.HTTP_DOMAIN + "/payChannelAccount/queryBankCardList";
    }

    // 还款申请提交
    public static String getRepaymentUrl(){
        // Repayment is posted to the root-level /creditPay, not to the /credit module.
        return HttpAddressUtil.HTTP_DOMAIN + "/creditPay";
    }

    // 设置银行卡默认状态
    public static String getSetBankCardDefaultUrl(){
        // A card's default flag is changed through the general status-update path of
        // /payChannelAccount.
        return HttpAddressUtil.HTTP_DOMAIN + "/payChannelAccount/updatePayChannelAccountStatus";
    }
}
