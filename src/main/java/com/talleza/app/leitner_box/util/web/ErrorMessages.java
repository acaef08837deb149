/*
 * Turns numeric error codes from downloads and server responses into localized messages, and wraps
 * plain text as a form part for multipart requests. Both lookups resolve one string resource per
 * code and fall back to a generic message for codes they do not list.
 */
package com.talleza.app.leitner_box.util.web;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ErrorMessages {
    /**
     * Gives the text the multipart form-data media type, matching the RequestBody values that
     * LitemanApi.uploadCard takes in its part map.
     */
    public static RequestBody toFormBody(String text) {
        return RequestBody.create(MultipartBody.FORM, text);
    }

    /**
     * 0 and 2 are the no-connectivity and save-failure codes raised by DownloadDialog and
     * FileDownloader, while 404, 500 and 503 arrive as HTTP statuses; -1 and any other code get
     * download_failed.
     */
    public static String getDownloadErrorMessage(int errorCode) {
        switch (errorCode) {
            case 0:
                return G.appContext.getResources().getString(R.string.no_connection_error);
            case 2:
                return G.appContext.getResources().getString(R.string.file_saving_error);
            case 500:
                return G.appContext.getResources().getString(R.string.server_error);
            case 404:
                return G.appContext.getResources().getString(R.string.not_found_error);
            case 503:
                return G.appContext.getResources().getString(R.string.server_unavailable);
            case 1103:
                return G.appContext.getResources().getString(R.string.request_failed_error);
            default:
                return G.appContext.getResources().getString(R.string.download_failed);
        }
    }

    public static String getResponseErrorMessage(int errorCode) {
        switch (errorCode) {
            case 1011:
                return G.appContext.getResources().getString(R.string.null_response_error);
            case 633:
                return G.appContext.getResources().getString(R.string.user_is_premium_error);
            case 135:
                return G.appContext.getResources().getString(R.string.current_password_wrong);
            case 134:
                return G.appContext.getResources().getString(R.string.username_pass_wrong);
            case 921:
                return G.appContext.getResources().getString(R.string.email_sending_error);
            case 622:
                return G.appContext.getResources().getString(R.string.token_exist_error);
            case 602:
                return G.appContext.getResources().getString(R.string.payment_finish_error);
            case 137:
                return G.appContext.getResources().getString(R.string.no_user_with_this_email);
            default:
                // Unlisted codes are passed as a format argument, so the message still shows the
                // number.
                return G.appContext.getResources().getString(R.string.response_code_error, errorCode);
        }
    }
}
