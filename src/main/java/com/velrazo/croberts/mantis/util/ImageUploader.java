/*
 * Uploads a bitmap to an API method as a JPEG in a multipart form. setBitmap and setFieldName must
 * both be called before uploadImage. uploadImage compresses the image, names the file part with a
 * generated id, adds credentials for signed-in accounts, and hands the request to the inherited
 * send.
 */
package com.velrazo.croberts.mantis.util;

import android.graphics.Bitmap;

import app.training.Account;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.util.IdGenerator;

public class ImageUploader extends ApiCallback {

    private Bitmap bitmap;
    private String fieldName;

    /**
     * Unlike ApiClient, there is no simulator exception to the connection check. method is always
     * appended to baseUrl, with no check for an absolute address.
     */
    public void uploadImage(String method, JSONObject params) {
        if (!ApiCallback.hasConnection()) {
            if (this.callback != null) {
                this.callback.onResponse(this.noConnectionResult());
            }
            return;
        }

        String url = this.baseUrl + method;

        MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG quality 85 of 100. The whole compressed image is held in memory before the body is
        // built.
        this.bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
        byte[] data = bos.toByteArray();

        // The file part uses the field name from setFieldName and a file name made of a fresh id
        // plus .jpg.
        MultipartBody.Builder requestBodyBuilder = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart(this.fieldName, IdGenerator.generateId() + ".jpg", RequestBody.create(MEDIA_TYPE_JPEG, data));
        Account currentUser = Account.getCurrent();

        // Guest uploads carry no credentials.
        if (!currentUser.isGuest()) {
            requestBodyBuilder.addFormDataPart("user_pk", "" + currentUser.getUserPk());
            requestBodyBuilder.addFormDataPart("user_secret_key", currentUser.getSecretKey());
        }

        MultipartBody requestBody = requestBodyBuilder.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        // A new client is built for every upload, with 30-second connect, read and write timeouts.
        OkHttpClient client = (new OkHttpClient.Builder()).connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).build();
        this.send(client, request);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
