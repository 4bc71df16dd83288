/*
 * Collects the parameters for one request and turns them into form name/value pairs: either a
 * single "jsop" value holding an encrypted JSON envelope, or plain pairs. Parameters arrive
 * through putMapParams or setMapParams, or from a model object read through its getters.
 * getParas() picks the encrypted or plain path from isNeedSEncrypt. Every encrypted path goes
 * through encrypt, which adds tokenid, hydm and userid from GStore and, when positive, the page
 * number, then hands the UTF-8 bytes and isNeedAes to GCryptUtil. jsonParams, finalUrl, funcid,
 * post and isNeedRDecrypt are only stored here for callers to read.
 */
package com.bridanor.common.http;

import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.safe.GCryptUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpParam<T> implements Serializable {
    private static final long serialVersionUID = 1900542529079841991L;
    /**
     * Created lazily by putJsonParam or getJsonParams; none of the getParas methods read it.
     */
    private JSONObject jsonParams;
    /**
     * Stays null until the first putMapParams or setMapParams; both map-based getParas paths treat
     * null as no parameters.
     */
    private HashMap<String,String> mapParams;
    private String finalUrl;
    public String TAG = HttpParam.class.getSimpleName();
    private boolean post = true;//默认
    private String funcid;
    /**
     * Sent as "pno" only when greater than 0, so the default of 0 leaves it out of the envelope.
     */
    private int curpageno = 0;
    /**
     * Passed unchanged as the second argument of GCryptUtil.encrypt.
     */
    private int isNeedAes = 1;
    private boolean isNeedSEncrypt = true;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isNeedRDecrypt = true;

    /**
     * 获得需要发送的参数（按设置决定是否加密）
     * @return
     */
    public List<NameValuePair> getParas() {
        return isNeedSEncrypt ? getParas(this.mapParams) : getParasNoEncrypt(this.mapParams);
    }

    /**
     * 将map结构参数转换为加密串发送
     * @param map
     * @return
     */
    public List<NameValuePair> getParas(HashMap<String,String> map) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        JSONObject parasJson = new JSONObject();
        JSONObject requestJson = new JSONObject();
        try {
            if (map != null) {
                // Each entry is copied into parasJson; HashMap iteration gives no fixed key order.
                for (String paraname : map.keySet()) {
                    parasJson.put(paraname, map.get(paraname));
                }

                // "paras" holds the parameters as a JSON string, not a nested object, e.g.
                // {"paras":"{\"a\":\"1\"}"}. When map is null the envelope gets no "paras" key and
                // carries only the session fields.
                requestJson.put("paras", parasJson.toString());
            }
            // If an exception is thrown before this point, it is printed and the list comes back
            // without the "jsop" and "mtyp" pairs.
            String sret =encrypt(requestJson);
            list.add(new BasicNameValuePair("jsop", sret));
            list.add(new BasicNameValuePair("mtyp", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将map结构参数直接转换为键值对发送（不加密）
     * @param map
     * @return
     */
    public List<NameValuePair> getParasNoEncrypt(HashMap<String,String> map) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        try {
            if (map != null) {
                for (String paraname : map.keySet()) {
                    list.add(new BasicNameValuePair(paraname, map.get(paraname)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 通过反射读取model的get方法值，转换为加密串发送
     * @return
     */
    public List<NameValuePair> getParas(T model, Class<T> classzz) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        JSONObject parasJson = new JSONObject();
        JSONObject requestJson = new JSONObject();
        String sret = "";
        try {
            if (model != null) {
                // 获取bean的所有方法
                Method[] methods;
                // For an interface, getDeclaredMethods yields only its own methods; for a class,
                // getMethods yields all public methods, inherited ones included.
                if (classzz.isInterface()) {
                    methods = classzz.getDeclaredMethods();
                } else {
                    methods = classzz.getMethods();
                }
                for (Method method : methods) {
                    String mname = method.getName(); // model 方法名

                    // Takes only no-argument methods named get*, and skips getClass and anything
                    // containing getParas.
                    if ((mname.startsWith("get")) && method.getParameterTypes().length == 0 && !(mname.contains("getClass")) && (!mname.contains("getParas"))) {
                        // The property name is everything after "get", lowercased, so getUserName
                        // becomes "username".
                        String lname = mname.substring(3).toLowerCase();
                        Object obj = method.invoke(model);
                        // Getters that return null are left out of the JSON.
                        if (obj != null) {
                            parasJson.put(lname, obj.toString());
                        }
                    }
                }
                requestJson.put("paras", parasJson.toString());
            }
            sret =encrypt(requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the map version, no "mtyp" pair is sent. "jsop" is always added: it is "" if
        // reading the model throws, and null if encrypt failed.
        list.add(new BasicNameValuePair("jsop", sret));
        return list;
    }

    private String encrypt(JSONObject jsonObject) {
        String encrypted = null;
        try {
            // Each session value from GStore is added at the top level beside "paras", and only
            // when it is non-empty; tokenid "abc" yields {"paras":"...","tokenid":"abc"}.
            String tokenid = GStore.getInst().getString("tokenid");
            if (!(tokenid == null || "".equals(tokenid)))
                jsonObject.put("tokenid", tokenid);

            String hydm = GStore.getInst().getString("hydm");
            if (!(hydm == null || "".equals(hydm)))
                jsonObject.put("hydm", hydm);

            String userid = GStore.getInst().getString("userid");
            if (!(userid == null || "".equals(userid)))
                jsonObject.put("userid", userid);

            if (curpageno > 0)
                jsonObject.put("pno", this.curpageno);
            // Only the "paras" string is logged, not the session fields.
            GLogUtil.debug(TAG, jsonObject.optString("paras"));
            // Any exception is printed and swallowed, so the method then returns null.
            encrypted = GCryptUtil.encrypt(jsonObject.toString().getBytes("UTF-8"), isNeedAes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * 初始化json和键值对
     */
    public void init() {
        // Clears both parameter sets, so the next put starts from an empty container.
        this.jsonParams = null;
        this.mapParams = null;
    }

    /**
     * 添加json参数
     *
     * @param name
     * @param value
     */
    public void putJsonParam(String name, Object value) {
        if (this.jsonParams == null) {
            this.jsonParams = new JSONObject();
        }
        // A value the JSONObject rejects is dropped without notice.
        try {
            this.jsonParams.put(name, value);
        } catch (JSONException e) {
        }
    }

    /**
     * 添加键值对参数
     *
     * @param name
     * @param value
     */
    public void putMapParams(String name, String value) {
        if (this.mapParams == null) {
            this.mapParams = new HashMap();
        }
        this.mapParams.put(name, value);
    }

    public JSONObject getJsonParams() {
        if (this.jsonParams == null) {
            this.jsonParams = new JSONObject();
        }
        return jsonParams;
    }

    public void setJsonParams(JSONObject jsonParams) {
        this.jsonParams = jsonParams;
    }

    /**
     * Returns the live map, or null if nothing was put; unlike getJsonParams, this getter never
     * creates it.
     */
    public Map<String, String> getMapParams() {
        return mapParams;
    }

    public void setMapParams(HashMap<String, String> mapParams) {
        this.mapParams = mapParams;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String url) {
        this.finalUrl = url;
    }

    public String getFuncid() {
        return funcid;
    }

    public void setFuncid(String funcid) {
        this.funcid = funcid;
    }

    public boolean isPost() {
        return post;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public int getCurpageno() {
        return curpageno;
    }

    public void setCurpageno(int curpageno) {
        this.curpageno = curpageno;
    }

    public int getIsNeedAes() {
        return isNeedAes;
    }

    public void setIsNeedAes(int isNeedAes) {
        this.isNeedAes = isNeedAes;
    }

    public boolean isNeedSEncrypt() {
        return isNeedSEncrypt;
    }

    public void setNeedSEncrypt(boolean isNeedSEncrypt) {
        this.isNeedSEncrypt = isNeedSEncrypt;
    }

    public boolean isNeedRDecrypt() {
        return isNeedRDecrypt;
    }

    public void setNeedRDecrypt(boolean isNeedRDecrypt) {
        this.isNeedRDecrypt = isNeedRDecrypt;
    }

    /**
     * Wraps an already serialized JSON string as "paras" and runs it through encrypt, so it gets
     * the same session fields and "pno". The result is "" if the put fails, or null if encryption
     * fails.
     */
    public String encryptAjaxPara(String json){
        String sret = "";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("paras",json);
            sret = encrypt(requestJson);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return sret;
    }
}
