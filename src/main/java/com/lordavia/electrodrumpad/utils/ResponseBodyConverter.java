/*
 * Turns a response envelope into T by parsing the inner object under data with Gson, after mapping
 * certain codes in it to token exceptions.
 */
package com.lordavia.electrodrumpad.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String strVal = value.string();

        try {
            JSONObject jsonVal = new JSONObject(strVal);
            jsonVal.has("data");
            // A missing or non-object data, or a missing code, raises JSONException, which leaves
            // as a plain IOException; the body is closed in every case.
            JSONObject dataJson = jsonVal.getJSONObject("data");

            //token无效时抛出对应异常
            int dataCode = dataJson.getInt("code");
            // retryTransformer in ConfigManager answers InvalidAppTokenException with one token
            // refresh.
            if (dataCode == 3333 || dataCode == 2222) {// appToken无效
                throw new ResponseResult.InvalidAppTokenException();
            } else if (dataCode == 55555) {//用户token异常
                throw new ResponseResult.UserTokenException();
            }

            if (!dataJson.has("data") || TextUtils.isEmpty(dataJson.getString("data"))) {
                // org.json's put with a null value removes the key: {"code":0,"data":""} becomes
                // {"code":0}, and Gson then leaves the data field null.
                dataJson.put("data", null);
            }

            if (TextUtils.isEmpty(dataJson.toString())) {
                return null;
            } else {
                return adapter.fromJson(dataJson.toString());
            }
        } catch (JSONException e) {
            throw new IOException();
        } finally {
            value.close();
        }
    }
}
