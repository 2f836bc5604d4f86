package com.velrazo.croberts.mantis.util;

import android.graphics.Bitmap;

import training.Account;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import wa.t_2;
import wa.u_2;
import wa.v_2;
import wa.y_2;
import wa.z_2;

import app.util.IdGenerator;

public class ImageUploader extends ApiCallback {

    private Bitmap bitmap;
    private String fieldName;

    /**
     * Preconditions: setBitmap and setFieldName are called first; a null bitmap throws when it is
     * compressed.
     */
    public void uploadImage(String method, JSONObject params) {
        if (!ApiCallback.hasConnection()) {
            if (this.listener != null) {
                this.listener.onResponse(this.noConnectionResult());
            }
            return;
        }

        String url = "https://api.example/" + method;

        t_2 MEDIA_TYPE_JPEG = t_2.d("image/jpeg");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 85. The file name is a generated id plus ".jpg", so it differs on each
        // upload.
        this.bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
        byte[] data = bos.toByteArray();

        u_2.a_2 requestBodyBuilder = (new u_2.a_2()).e(u_2.j).b(this.fieldName, IdGenerator.generateId() + ".jpg", z_2.e(MEDIA_TYPE_JPEG, data));
        Account currentUser = Account.getCurrent();

        // Credentials are added as form fields only for non-guest accounts.
        if (!currentUser.isGuest()) {
            requestBodyBuilder.a("user_pk", "" + currentUser.getUserPk());
            requestBodyBuilder.a("user_secret_key", currentUser.getSecretKey());
        }

        u_2 requestBody = requestBodyBuilder.d();

        y_2 request = new y_2.a_2().h(url).f(requestBody).a();
        v_2 client = (new v_2.b_2()).c(30L, TimeUnit.SECONDS).d(30L, TimeUnit.SECONDS).e(30L, TimeUnit.SECONDS).a();
        this.send(client, request);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
