/*
 * Holds the outcome of one request: a code string, the sdata and mdata payloads, an error message
 * and page info. It is filled either from a plain JSON string by the constructor, or from a raw
 * response by setZdata, which can decrypt through GCryptUtil before parsing. Failures never escape
 * as exceptions; they become code "-1" with a fixed message. initPage passes the page info to a
 * Page, and getXmlTagContent renders code, sdata and errmsg as XML text.
 */
package com.bridanor.common.http;

import com.bridanor.common.custom.Page;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.safe.GCryptUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String TAG = ReturnResult.class.getSimpleName();
    private String code; // 执行结果：成功 "0" 错误 "-1"
    private String sdata; // 返回的数据
    private String mdata; // 返回的数据
    /**
     * Starts as "" rather than null, so callers get an empty message when no error occurred.
     */
    private String errmsg =""; // 错误信息
    private String pageinfo;
    /**
     * Used only in setZdata's debug log.
     */
    private String funcid;
    /**
     * Must be set before setZdata is called, because that call decides decryption from it.
     */
    private boolean isNeedRDecrypt = true;//默认需要解密

    public boolean isNeedRDecrypt() {
        return isNeedRDecrypt;
    }

    public void setNeedRDecrypt(boolean isNeedRDecrypt) {
        this.isNeedRDecrypt = isNeedRDecrypt;
    }

    public ReturnResult() {

    }

    /**
     * Does no decryption and copies only the keys present; absent ones stay null. If parsing
     * fails, code becomes "-1".
     */
    public ReturnResult(String json) {
        try {
            JSONObject jsonobj = new JSONObject(json);
            if (jsonobj.has("code"))
                setCode(jsonobj.getString("code"));
            if (jsonobj.has("sdata"))
                setSdata(jsonobj.getString("sdata"));
            if (jsonobj.has("mdata"))
                setMdata(jsonobj.getString("mdata"));
            if (jsonobj.has("errmsg"))
                setErrmsg(jsonobj.getString("errmsg"));

        } catch (JSONException e) {
            setCode("-1");
            setErrmsg("查询失败");
            e.printStackTrace();
        }
    }

    /**
     * Parses sdata afresh on every call and throws if it is not a JSON object.
     */
    public JSONObject getJsonData() throws JSONException {
        return new JSONObject(this.sdata);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSdata() {
        return sdata;
    }

    public String getMdata() {
        return mdata;
    }

    public void setMdata(String mdata) {
        this.mdata = mdata;
    }

    public void setSdata(String sdata) {
        this.sdata = sdata;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getXmlTagContent() {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version='1.0' encoding=\"GBK\"?>");
        sb.append("<result>");
        // Values are concatenated as they are, without escaping, and a null field shows up as the
        // text "null".
        sb.append("<code>" + this.getCode() + "</code>");
        sb.append("<sdata>" + this.getSdata() + "</sdata>");
        sb.append("<errmsg>" + this.getErrmsg() + "</errmsg>");
        sb.append("</result>");
        return sb.toString();
    }

    public void setZdata(String json) {
        try {
            // A null, empty or literal "success" response counts as success: code becomes "0" and
            // nothing else is set.
            if (json == null || "".equals(json) || ("success".equals(json))) {
                this.setCode("0");
            } else {
                GLogUtil.debug(TAG, " jsonold("+funcid+"):" + json);
                // A response containing "null(" is rejected before any decryption is attempted.
                if (json.contains("null(")){
                    this.setCode("-1");
                    this.setErrmsg("查询失败");
                    return;
                }
                if(isNeedRDecrypt)
                    json  = GCryptUtil.decrypt(json);
                GLogUtil.debug(TAG, " ret data:" + json);
                JSONObject jsonobj = new JSONObject(json);
                String value = null;
                if (jsonobj.has("code"))
                    this.setCode(jsonobj.getString("code"));
                if (jsonobj.has("sdata")) {
                    value = jsonobj.getString("sdata");
                    // The values "" and "null" are ignored, so an earlier sdata is kept.
                    if (!(value == null || "".equals(value) || ("null".equals(value))))
                        this.setSdata(value);
                }
                if (jsonobj.has("mdata")) {
                    value = jsonobj.getString("mdata");
                    if (!(value == null || "".equals(value) || ("null".equals(value))))
                        this.setMdata(value);
                }
                if (jsonobj.has("errmsg"))
                    this.setErrmsg(jsonobj.getString("errmsg"));

                if (jsonobj.has("page")) {
                    value = jsonobj.getString("page");
                    if (!(value == null || "".equals(value) || ("null".equals(value))))
                        this.setPageinfo(value);
                }
                // Both "page" and "mpage" write pageinfo; when both are present, "mpage" is read
                // second and wins.
                if (jsonobj.has("mpage")) {
                    value = jsonobj.getString("mpage");
                    if (!(value == null || "".equals(value) || ("null".equals(value))))
                        this.setPageinfo(value);
                }
            }
        } catch (JSONException e) {
            // A JSON parse error sets "查询失败", while any other failure, such as one from
            // decryption, sets "网络连接失败".
            this.setCode("-1");
            this.setErrmsg("查询失败");
            e.printStackTrace();
        }catch (Exception e){
            this.setCode("-1");
            this.setErrmsg("网络连接失败");
            e.printStackTrace();
        }
    }

    public String getPageinfo() {
        return pageinfo;
    }

    public void setPageinfo(String pageinfo) {
        this.pageinfo = pageinfo;
    }

    public void initPage(Page page) {
        // Passes pageinfo as it is, which is still null if no page data was received.
        page.initPage(this.pageinfo);
    }

    public String getFuncid() {
        return funcid;
    }

    public void setFuncid(String funcid) {
        this.funcid = funcid;
    }
}
