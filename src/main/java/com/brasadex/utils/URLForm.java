/*
 * Builds request URLs for the web service by turning an integer action code into a method name,
 * appending it as a path segment to a single server address, and then joining on an optional query
 * string. geturl is the only public entry point, with getMethod supplying the name and getqcjxUrl
 * the server. A code with no name leaves the URL as the bare server address with any query
 * dropped. When a query is added, the resulting URL is written to the Android info log.
 */
package com.brasadex.utils;

import android.util.Log;

public class URLForm {
    
    /**
     * 根据类型拼接url
     */
    public static String geturl(int postType, String url) {
        
        // The URL is assembled in up to three stages: server, then '/' plus method, then query.
        // For example, geturl(65538, "a=1") finds "GetLogin" and builds "<server>/GetLogin". It
        // sees no '?' and adds one, and because the URL now ends in '?' it appends "a=1" directly,
        // giving "<server>/GetLogin?a=1".
        String uri = getMethod(postType); //方法名
        String server = getqcjxUrl(postType); //接口地址
        
        // Starting from the bare server means an unmapped code, whose method name is null, returns
        // just the server address.
        String actionUrl = server;
        
        // The query is handled only inside this branch, so for an unmapped code a non-null url is
        // not appended anywhere.
        if (uri != null) {
            actionUrl = server + "/" + uri;
            
            // A null url means no query, so the result is server/method with no '?' at all.
            if (url != null) {
                // The '?' test looks at the whole URL, server part included. If the configured
                // server already carries a query such as "?k=v", no second '?' is added and the
                // parameters are joined with '&' instead.
                if (actionUrl.indexOf('?') == -1) {
                    actionUrl = actionUrl + '?';
                    // This log shows the URL with only the separator added; the finished URL is
                    // logged again once the parameters are appended.
                    Log.i("URL=", actionUrl);
                }
                
                // After the step above the URL ends in '?' unless the server string held one
                // earlier, so the '&' branch is taken only in that case. The url is appended
                // exactly as given, with no encoding, so it must already be a formed query such as
                // "a=1&b=2".
                String paramUrl = actionUrl.endsWith("?") ? url : '&' + url;
                actionUrl = actionUrl + paramUrl;
                
                Log.i("URL=", actionUrl);
                
            }
        }
        return actionUrl;
    }
    
    /**
     * postType is not consulted, so every action code goes to the same endpoint. The property is
     * read on each call, so setting it later changes the server for URLs built afterwards.
     */
    private static String getqcjxUrl(int postType) {
        // 接口地址可由系统属性 brasadex.server 指定
        return System.getProperty("brasadex.server", "http://api.example/PCMIS_App.asmx");
    }
    
    /**
     * Maps an action code to a web method name. Codes come in runs of up to ten, and the numbers
     * between runs, such as 65546 to 65551, have no case. Those, like any other unlisted int,
     * return null.
     */
    private static String getMethod(int postType) {
        String str = null;
        
        // There is no default branch, so str keeps its initial null for unmatched codes. Each name
        // is returned verbatim as the last path segment, so its spelling and case must match the
        // server's method exactly.
        switch (postType) {
                
            // 65537 is the code VolleyGson always requests first, with no query. Switch labels
            // must be distinct or the class will not compile, so a new action needs an unused
            // number.
            case 65537:
                str = "GetApiCode";
                break;
            // 65538 is the only code that VolleyGson's getDateUseType branches on.
            case 65538:
                str = "GetLogin";
                break;
            case 65539:
                str = "AndroidAddUser";
                break;
            case 65540:
                str = "RegistUserSendSMS";
                break;
            case 65541:
                str = "ForgetPassword";
                break;
            case 65542:
                str = "FogetUserSendSMS";
                break;
            case 65543:
                str = "GetClassList";
                break;
            case 65544:
                str = "GetClassInfo";
                break;
            case 65545:
                str = "InsertStudent";
                break;
                
                
            // The second run, 65552 to 65561, starts after the gap that follows 65545.
            case 65552:
                str = "GetAreaList";
                break;
            case 65553:
                str = "GetAreaDeptList";
                break;
            case 65554:
                str = "GetTeachList";
                break;
            case 65555:
                str = "GetAreaListNotImg";
                break;
            case 65556:
                str = "GetTeachInfo2";
                break;
            case 65557:
                str = "GetTeachTopCommentList";
                break;
            case 65558:
                str = "GetMyApp_CarOrderInfoNew";
                break;
            case 65559:
                str = "GetReservedDateListNew";
                break;
            case 65560:
                str = "GetReservedTimeList";
                break;
            case 65561:
                str = "AddCarOrderInfo_Android";
                break;
                
                
            // The run 65568 to 65577 follows; 65562 to 65567 are unmapped.
            case 65568:
                str = "GetTeacherStudentList";
                break;
            case 65569:
                str = "IsUnfinishedCarOrderInfoNew";
                break;
            case 65570:
                str = "GetCarOrderInfoNew";
                break;
            case 65571:
                str = "GetTodayPracticeNew";
                break;
            case 65572:
                str = "GetAPP_Discount";
                break;
            case 65573:
                str = "UpdateApp_CarOrderInfo";
                break;
            case 65574:
                str = "UpdateReservedTimeInfoNew";
                break;
            case 65575:
                str = "UpdateApp_CarOrderInfoStateNew";
                break;
            case 65576:
                str = "GetTeachReservedTimeList";
                break;
            case 65577:
                str = "GetTeachReservedDateList2";
                break;
                
                
                
            // The run 65584 to 65593 follows; 65578 to 65583 are unmapped.
            case 65584:
                str = "GetPersonalCenter";
                break;
            case 65585:
                str = "GetApp_CarOrderInfo";
                break;
            case 65586:
                str = "GetStudentOrderInfo";
                break;
            case 65587:
                str = "GetStudentInfo";
                break;
            case 65588:
                str = "TeacherReportStudentSubjectTwo";
                break;
            case 65589:
                str = "TeacherReportStudentSubjectThree";
                break;
            case 65590:
                str = "GetKaoShiTiMu";
                break;
            case 65591:
                str = "GetKaoShiTiMu4";
                break;
            case 65592:
                str = "AddApp_ExaminRecord_Android";
                break;
            case 65593:
                str = "GetApp_ErrorExaminSubject";
                break;
                
                
            // The run 65600 to 65609 follows; 65594 to 65599 are unmapped.
            case 65600:
                str = "GetApp_ErrorExaminSubject4";
                break;
            case 65601:
                str = "DeleteApp_ErrorExaminSubject";
                break;
            case 65602:
                str = "GetOrderKaoShiTiMu";
                break;
            case 65603:
                str = "GetOrderKaoShiTiMu4";
                break;
            case 65604:
                str = "AddApp_CollectionExaminSubject";
                break;
            case 65605:
                str = "GetApp_CollectionExaminSubject";
                break;
            case 65606:
                str = "GetApp_CollectionExaminSubject4";
                break;
            case 65607:
                str = "DeleteApp_CollectionExaminSubject";
                break;
            case 65608:
                str = "GetExaminRecordInfo";
                break;
            case 65609:
                str = "GetAndroidAliPayUniformOrder";
                break;
                
                
            // The run 65616 to 65625 follows; 65610 to 65615 are unmapped.
            case 65616:
                str = "GetAndroidWeixinPayUniformOrder";
                break;
            case 65617:
                str = "CancelStudentOrderInfo";
                break;
            case 65618:
                str = "TeacherWithdrawStudentSubjectTwo";
                break;
            case 65619:
                str = "TeacherWithdrawStudentSubjectThree";
                break;
            case 65620:
                str = "TeacherExaminStudentSubjectTwo";
                break;
            case 65621:
                str = "TeacherExaminStudentSubjectThree";
                break;
            case 65622:
                str = "VerifyAliPayResult";
                break;
            case 65623:
                str = "StudentCarOrderSignIn";
                break;
            case 65624:
                str = "StudentCarOrderSignOut";
                break;
            case 65625:
                str = "GetAndroidAliPayUniformOrderHours";
                break;
                
                
            // The run 65632 to 65641 follows; 65626 to 65631 are unmapped.
            case 65632:
                str = "VerifyCarOrderAliPayResult";
                break;
            case 65633:
                str = "GetAndroidWeixinPayUniformOrderHours";
                break;
            case 65634:
                str = "GetStudentLearningSchedule";
                break;
            case 65635:
                str = "VerifyWeixinPayResult";
                break;
            case 65636:
                str = "GetCommentCodeInfo";
                break;
            case 65637:
                str = "CompleteCarOrderInfo";
                break;
            case 65638:
                str = "CancelCarOrderInfo";
                break;
            case 65639:
                str = "AbsentCarOrderInfo";
                break;
            case 65640:
                str = "MileageCarOrderInfo";
                break;
            case 65641:
                str = "BindingUserStudentDataInfo";
                break;
                
                
            // The run 65648 to 65657 follows; 65642 to 65647 are unmapped.
            case 65648:
                str = "BindingUserSendSMS";
                break;
            case 65649:
                str = "GetSalesmanList";
                break;
            case 65650:
                str = "GetExaminRecordInfoNew";
                break;
            case 65651:
                str = "GetLatestVersionAppInfo";
                break;
            case 65652:
                str = "GetPotentialStudentList";
                break;
            case 65653:
                str = "LightningUserSendSMS";
                break;
            case 65654:
                str = "LightningStudentRegisterNew";
                break;
            case 65655:
                str = "InsertStudentNew";
                break;
            case 65656:
                str = "UpdateStudentRegisterInfo";
                break;
            case 65657:
                str = "GetPotentialStudentInfo";
                break;
                
                
            // The run 65664 to 65673 follows; 65658 to 65663 are unmapped.
            case 65664:
                str = "TeacherLightningStudentRegister";
                break;
            case 65665:
                str = "TeacherPotentialStudentDelayApply";
                break;
            case 65666:
                str = "DeletePotentialStudentInfo";
                break;
            case 65667:
                str = "StudentRegisterAndUpdate";
                break;
            case 65668:
                str = "GetIntentionStudentInfoByAppRecordID";
                break;
            case 65669:
                str = "GetApplyReasonList";
                break;
            case 65670:
                str = "AddReservedCloseTeacherApply";
                break;
            case 65671:
                str = "GetStudentBindTeachInfo";
                break;
            case 65672:
                str = "GetStudentTeachList";
                break;
            case 65673:
                str = "StudentCancelCarOrderInfo";
                break;
                
                
                
            // The run 65680 to 65689 follows; 65674 to 65679 are unmapped.
            case 65680:
                str = "GetPushMessageTypeList";
                break;
            case 65681:
                str = "GetPushMessageList";
                break;
            case 65682:
                str = "DeletePushMessageInfo";
                break;
            case 65683:
                str = "SetBindTeachStudentInfo";
                break;
            case 65684:
                str = "GetIsVerificationCode";
                break;
            case 65685:
                str = "GetCheckResidenceInfo";
                break;
            case 65686:
                str = "AddFeedbackInfo_Android";
                break;
            case 65687:
                str = "GetFeedbackTypeList";
                break;
            case 65688:
                str = "GetStudentCarOrderStatisticsInfo";
                break;
            case 65689:
                str = "GetReservedMemo";
                break;
                
                
            // After 65689 the codes jump to 65792, so everything from 65690 to 65791 returns null.
            case 65792:
                str = "TeacherAddCarOrderInfo_Android";
                break;
            case 65793:
                str = "GetTeacherLevelList";
                break;
            case 65794:
                str = "GetSchoolTeacherList";
                break;
            case 65795:
                str = "AddCarOrderInfoHous_Android";
                break;
            case 65796:
                str = "GetRechargeFundDiscountInfo";
                break;
            case 65797:
                str = "GetRechargeFundAccountInfo";
                break;
            case 65798:
                str = "VerifyAliPayUniformOrderRechargeResult";
                break;
            case 65799:
                str = "GetAliPayUniformOrderRecharge_Android";
                break;
            case 65800:
                str = "GetWeixinPayUniformOrderRecharge_Android";
                break;
            case 65801:
                str = "GetRechargeFundTradeInfo";
                break;
                
                
            // The run 65808 to 65812 follows; 65802 to 65807 are unmapped.
            case 65808:
                str = "FundAccountPaymentHours_Android";
                break;
            case 65809:
                str = "UpdateAppUserInfo";
                break;
            case 65810:
                str = "GetExaminItemCodeInfo";
                break;
            case 65811:
                str = "TeacherExaminStudentSubjectTwo_Item";
                break;
            case 65812:
                str = "TeacherExaminStudentSubjectThree_Item";
                break;
                
                
                
            // Unlike the earlier runs, 65813 to 65816 continue straight on from 65812 with no gap,
            // extending the previous run rather than starting a new one.
            case 65813:
                str = "GetIndexCarouselFigure";
                break;
            case 65814:
                str = "GetFeedbackList";
                break;
            case 65815:
                str = "GetFeedbackInfo";
                break;
            // 65816 is the highest mapped code, so anything above it returns null.
            case 65816:
                str = "AddErrorExaminSubject";
                break;
        }
        
        // A null here makes geturl skip both the method segment and the query.
        return str;
    }
}
