package com.obvefen.app.net;

import com.briravo.entity.ReqResponse;
import com.google.gson.JsonObject;
import com.obvefen.app.entity.AppVersion;
import com.obvefen.app.entity.ModuleVersion;
import com.obvefen.app.entity.Motorcycle;
import com.obvefen.app.entity.MotorcycleAll;
import com.obvefen.app.entity.MotorcycleItem;
import com.obvefen.app.entity.SettingCompanyInfo;
import com.obvefen.app.entity.ValidateEnt;
import com.obvefen.app.entity.VciBlueInfo;
import com.obvefen.app.entity.VciTaskIniFile;
import com.obvefen.app.entity.VciUpdateInfo;
import com.obvefen.app.entity.reflashFileInfo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 服务器接口. Every call is a POST to "Index/<method name>" under LinyingConfig.HTTPURL; form fields
 * are named after the values the callers pass. Unless the return type says otherwise the answer
 * is the ReqResponse envelope {"code":1 = ok, "message", "data"}.
 */
public interface ServerApi {

    /*模块列表 (各模块在服务器上的版本)*/
    @FormUrlEncoded
    @POST("Index/reqModuleLists")
    Call<ReqResponse<List<ModuleVersion>>> reqModuleLists(@Field("vci") String vci, @Field("timestamp") String timestamp,
                                                         @Field("sign") String sign, @Field("type") String type);

    /*升级中心: 某一类的模块*/
    @FormUrlEncoded
    @POST("Index/reqModule")
    Call<ReqResponse<List<Motorcycle>>> reqModule(@Field("type") String type, @Field("sn") String sn,
                                                  @Field("ts") String ts, @Field("token") String token);

    /*某一模块的各个版本*/
    @FormUrlEncoded
    @POST("Index/reqModuleItem")
    Call<ReqResponse<List<MotorcycleItem>>> reqModuleItem(@Field("type") String type, @Field("motorcycle_type") String motorcycle_type,
                                                          @Field("vci") String vci);

    /*一键下载: 全部模块*/
    @FormUrlEncoded
    @POST("Index/motorcycleAll")
    Call<ReqResponse<List<MotorcycleAll>>> motorcycleAll(@Field("vci") String vci);

    /*App 最新版本*/
    @FormUrlEncoded
    @POST("Index/reqAppVersion")
    Call<ReqResponse<AppVersion>> reqAppVersion(@Field("vci") String vci, @Field("version") int version);

    /*公司信息*/
    @FormUrlEncoded
    @POST("Index/reqCompanyInfo")
    Call<ReqResponse<SettingCompanyInfo>> reqCompanyInfo(@Field("vci") String vci, @Field("time") String time, @Field("sign") String sign);

    /*登录验证码*/
    @FormUrlEncoded
    @POST("Index/reqSendSms")
    Call<ReqResponse<Object>> reqSendSms(@Field("vci") String vci, @Field("phone") String phone);

    /*登录 (激活)*/
    @FormUrlEncoded
    @POST("Index/reqValidate")
    Call<ReqResponse<ValidateEnt>> reqValidate(@Field("vci") String vci, @Field("phone") String phone, @Field("code") String code,
                                               @Field("time") String time, @Field("sign") String sign);

    /*更换手机号/套牌验证码: type 1 原手机, 2 新手机, 3 套牌*/
    @FormUrlEncoded
    @POST("Index/reqReplaceSms")
    Call<ReqResponse<Object>> reqReplaceSms(@Field("vci") String vci, @Field("phone") String phone, @Field("type") int type);

    /*验证原手机号*/
    @FormUrlEncoded
    @POST("Index/reqUsedPhone")
    Call<ReqResponse<Object>> reqUsedPhone(@Field("vci") String vci, @Field("phone") String phone, @Field("code") String code);

    /*绑定新手机号*/
    @FormUrlEncoded
    @POST("Index/reqNewPhone")
    Call<ReqResponse<Object>> reqNewPhone(@Field("vci") String vci, @Field("phone") String phone, @Field("code") String code);

    /*套牌 (更换VCI)*/
    @FormUrlEncoded
    @POST("Index/reqChangeVci")
    Call<ReqResponse<Object>> reqChangeVci(@Field("vci") String vci, @Field("phone") String phone, @Field("code") String code);

    /*邮箱验证码*/
    @FormUrlEncoded
    @POST("Index/sendEmail")
    Call<ReqResponse<Object>> sendEmail(@Field("vci") String vci, @Field("email") String email, @Field("locale") String locale);

    /*邮箱登录 (激活)*/
    @FormUrlEncoded
    @POST("Index/anLogin")
    Call<ReqResponse<ValidateEnt>> anLogin(@Field("vci") String vci, @Field("email") String email, @Field("locale") String locale,
                                           @Field("code") String code);

    /*刷写数据: 文件的下载键*/
    @FormUrlEncoded
    @POST("Index/reqReflashData")
    Call<ReqResponse<Object>> reqReflashData(@Field("type") int type, @Field("file_name") String fileName);

    /*刷写数据: 文件内容*/
    @FormUrlEncoded
    @POST("Index/reqReflashDataDownload")
    Call<ResponseBody> reqReflashDataDownload(@Field("key") String key);

    /*刷写数据: 按路径和关键字查文件列表*/
    @FormUrlEncoded
    @POST("Index/reqReflashFileList")
    Call<ReqResponse<List<reflashFileInfo>>> reqReflashData(@Field("path") String path, @Field("keyword") String keyword);

    /*上传结果文件*/
    @Multipart
    @POST("Index/reqUploadFlashFile")
    Call<ReqResponse<Object>> reqUploadFlashFile(@Part("serverPath") RequestBody serverPath, @Part MultipartBody.Part file,
                                                 @Part("md5") RequestBody md5, @Part("sn") RequestBody sn);

    /*诊断 (刷写) 权限*/
    @FormUrlEncoded
    @POST("Index/requeyDiagnosisPermission")
    Call<JsonObject> requeyDiagnosisPermission(@Field("vci") String vci);

    /*上传日志*/
    @Multipart
    @POST("Index/reqUploadLogFile")
    Call<ReqResponse<Object>> reqUploadLogFile(@Part("vci") RequestBody vci, @Part MultipartBody.Part file);

    /*审核记录*/
    @FormUrlEncoded
    @POST("Index/OnlineExamine")
    Call<JsonObject> OnlineExamine(@Field("vci") String vci);

    /*下位机固件*/
    @FormUrlEncoded
    @POST("Index/reqVciBin")
    Call<VciUpdateInfo> reqVciBin(@Field("sn") String sn);

    /*智能诊断扫描配置*/
    @FormUrlEncoded
    @POST("Index/reqVdiAutoScanDownload")
    Call<VciTaskIniFile> reqVdiAutoScanDownload(@Field("platform") String platform, @Field("ts") int ts,
                                                @Field("sign") String sign, @Field("extra") String extra);

    /*蓝牙模块固件*/
    @FormUrlEncoded
    @POST("Index/reqVciBlueBin")
    Call<VciBlueInfo> reqVciBlueBin(@Field("sn") String sn, @Field("type") int type);
}
