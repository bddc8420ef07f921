/*
 * Static helpers that cache images through Picasso, open system screens through intents, start
 * downloads, and parse server JSON into the local database and account records. Each sync method
 * opens a DatabaseManager, turns each array entry into a model object, saves it through the
 * matching DAO, stores the response's "newdate" in AccountDatabase's dates only after the loop,
 * and closes the database in finally. Parse or save failures are caught and reported as a false
 * return, not thrown. The account methods move AccountStatus to state 2 and then 3. The static
 * AppConfig.loaded flag guards the Wi-Fi dialog.
 */
package com.sytario.ichto_learning.sai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.AccountStatus;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.database.dao.CategoryDao;
import com.sytario.ichto_learning.database.dao.CertificateDao;
import com.sytario.ichto_learning.database.dao.NewsDao;
import com.sytario.ichto_learning.database.dao.ProductDao;
import com.sytario.ichto_learning.database.dao.StylistTable;
import com.sytario.ichto_learning.database.model.Category;
import com.sytario.ichto_learning.database.model.Certificate;
import com.sytario.ichto_learning.database.model.News;
import com.sytario.ichto_learning.database.model.Product;
import com.sytario.ichto_learning.database.model.Stylist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Provide a target to save image when downloaded
     */
    public static Target createImageSaveTarget(final Context context, final String dirPath,
                                           final String fileName) {
        android.util.Log.d("picassoImageTarget", " picassoImageTarget");
        // Only onBitmapLoaded does work; a failed load is ignored, so no file is written and
        // nothing is logged. The context parameter is not read by the target.
        return new Target() {

            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // Picasso delivers onBitmapLoaded on the main thread, so the file write runs on a
                // new thread to keep disk I/O off the UI.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File file = new File(dirPath + "/" + fileName);
                        FileOutputStream outStream = null;

                        try {
                            outStream = new FileOutputStream(file);
                            // The bitmap is always written as JPEG at quality 100, whatever
                            // extension fileName carries, and any existing file at that path is
                            // overwritten.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (outStream != null) {
                                try {
                                    outStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // This line runs even when opening the stream threw, so the log alone does
                        // not prove the file exists.
                        AppUtils.logInfo("image", "image saved to >>>" + file.getAbsolutePath());
                    }
                }).start();
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }
        };
    }

    /**
     * Keeps the text from the first "{" to the last "}" inclusive, so noise around a JSON object
     * is dropped: "ok{\"a\":1}\n" gives "{\"a\":1}". With no "{" or "}", or "}" before "{",
     * substring throws and the input comes back unchanged. A null input also comes back as null.
     */
    public static String extractJsonObject(String container) {
        String json = container;
        try {
            int im = container.indexOf("{");
            int jm = container.lastIndexOf("}");
            json = container.substring(im, jm + 1);
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Plain concatenation with no encoding of imageId: id "42", w 100, h 80 ends the URL with
     * "42&w=100&h=80".
     */
    public static String buildImageUrl(String imageId, int w, int h) {
        return AppConfig.ApiUrls.imageByIdUrl + AppConfig.ApiUrls.messageImageBaseUrl + imageId + "&w=" + w + "&h=" + h;
    }

    /**
     * The dialog is built on the activity, while context only supplies the three strings. Choosing
     * OK opens the system Wi-Fi settings, and the caller's onActivityResult receives the given
     * request code when the user returns.
     */
    public static void showWifiSettingsDialog(final int REQUEST_CODE_TURN_ON_WIFI, final Activity activity, Context context) {
        // AppConfig.loaded keeps a second dialog from opening while one is showing. The two
        // buttons and a cancel (back key, touch outside) clear it again.
        if (AppConfig.loaded) {
            return;
        }
        AppConfig.loaded = true;
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        String msg = context.getString(R.string.wifi_dlg_text);
        String positiveText = context.getString(R.string.OK);
        String negativeText = context.getString(R.string.Cancel);
        dlg.setMessage(msg).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                activity.startActivityForResult(myIntent, REQUEST_CODE_TURN_ON_WIFI);
                AppConfig.loaded = false;
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppConfig.loaded = false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                AppConfig.loaded = false;
            }
        });
        AlertDialog alert = dlg.create();
        alert.show();
    }

    /**
     * Looks for a local copy first and goes to the network only if that fails. The cached file
     * lives in the app-private directory returned by getDir(dirName), which Android creates if
     * needed. It is named from the requested size, so each size of the same image is cached on its
     * own.
     */
    public static void loadImageCached(final Context context, final String dirName, final String suffix,
                                       final ImageView imageView, final String imageUrl,
                                       final int width, final int height,
                                       int placeholder, final int errorImage) {

        // For example, width 200, height 150 and suffix ".jpg" give "200_150.jpg".
        final String fileName = width + "_" + height + suffix;
        final ContextWrapper cw = new ContextWrapper(context);
        final File dir = cw.getDir(dirName, Context.MODE_PRIVATE);
        final File image = new File(dir, fileName);
        // Loading the File succeeds only if a readable copy is already cached. Any failure,
        // including a missing file, falls through to onError and the URL.
        Picasso.with(context).load(image).into(imageView, new Callback() {

            @Override
            public void onSuccess() {// image exist
            }

            @Override
            public void onError() {// Not Image Exist

                // errorImage shows while the URL loads; the placeholder argument is not used.
                Picasso.with(context).load(imageUrl).placeholder(errorImage)
                        .into(imageView, new Callback() {

                            @Override
                            public void onSuccess() {
                                AppUtils.logInfo("image downloaded!", "going to saved");
                                ContextWrapper cw = new ContextWrapper(context);
                                //create the path to save th image cache
                                File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                                String dirPath = directory.getPath();
                                // After the URL has filled the ImageView, the same URL is
                                // requested again into a save target. Picasso can serve this
                                // second request from its own cache, and the target then writes
                                // the file that the next call finds.
                                Target target = AppUtils.createImageSaveTarget(context, dirPath, fileName);
                                Picasso.with(context).load(imageUrl).into(target);
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed. From a non-Activity context Android requires
     * FLAG_ACTIVITY_NEW_TASK, which is not set here.
     */
    public static void dialNumber(String number, Context appContext) {
        Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL);
        phoneCallIntent.setData(Uri.parse("tel:" + number));
        appContext.startActivity(phoneCallIntent);
    }

    /**
     * Android's Log rejects a null message, and the sync methods pass e.getMessage(), which can be
     * null, so null is replaced with a fixed text.
     */
    public static void logInfo(String TAG, String title) {
        android.util.Log.i(TAG, title == null ? "no msg!?" : title);
    }

    /**
     * Hands the transfer to the system DownloadManager, so it continues outside this process. The
     * returned id is the one DownloadManager uses to query or remove that download later.
     */
    public static long downloadFile(Uri uri, String fileName, Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi and mobile are both allowed, but roaming is not. The file goes to "ichto" under
        // the external storage root, where the players look for it (from API 29 a public dir
        // must be one of the standard ones, so it is given as a file URI).
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(fileName);
        request.setDescription("\u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u06cc\u0644 ...");
        // For example, fileName "a.mp4" is saved as "ichto/a.mp4" under the external storage root.
        // The ichto folder is not created here.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ichto/" + fileName)));
        // enqueue only queues the request, so the method returns before any data arrives.
        return downloadManager.enqueue(request);
    }

    /**
     * Prefers the given app. If it cannot take the URI or is not installed, the same URI goes to
     * any app that handles ACTION_VIEW. If none does, startActivity throws
     * ActivityNotFoundException.
     */
    public static void openUriInPackage(String url, String packageName, Context context) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        if (canHandleIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Returns false when there is no active network, and also while one is still connecting, since
     * only isConnected counts.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities with CATEGORY_DEFAULT, the same ones
     * startActivity can resolve an implicit intent to. A non-empty result therefore means the
     * launch will find a target.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> activities
                = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Expects an object such as {"id":12,"code":"..."}. A missing id or id -1 returns false. Both
     * values are read before AccountStatus is touched, so a missing "code" throws, is caught, and
     * leaves the account unchanged.
     */
    public static boolean saveCodeFromJson(String response, Context activity, String mobile) {
        try {
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.has("id") && responseObj.getInt("id") != -1) {
                int cId = responseObj.getInt("id");
                String code = responseObj.getString("code");
                AccountDatabase account = new AccountDatabase(activity);

                AccountStatus status = account.getAccountStatus();
                status.setUserId(cId);
                status.setUserToken(code);
                // The mobile is stored as the device id too, and the code as both the user token
                // and the verify code.
                status.setDeviceId(mobile);
                status.setMobile(mobile);
                status.setVerifyCode(code);
                // State 2 is set here, and updateCodeStatus later sets state 3 once a remote id
                // arrives.
                status.setState(2);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shares the installed package file read from publicSourceDir. FLAG_ACTIVITY_NEW_TASK lets
     * this start from a non-Activity context. A NameNotFoundException is only printed, and nothing
     * is shared.
     */
    public static void shareApk(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("application/zip");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + app.publicSourceDir));
            context.startActivity(shareIntent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"newdate":<long>,"news":[...]}. "newdate" is read first, so if it is missing
     * nothing is saved and false is returned. A missing "news" array also throws here and returns
     * false.
     */
    public static boolean syncNews(String response, Context context) {
        boolean status = false;
        DatabaseManager dbm = new DatabaseManager(context);
        dbm.open();
        NewsDao dao = dbm.getNewsDao();
        try {
            JSONObject resObj = new JSONObject(response);
            long date = resObj.getLong("newdate");
            JSONArray news = resObj.getJSONArray("news");
            if (news != null && news.length() > 0) {
                for (int i = 0; i < news.length(); i++) {
                    JSONObject newsCurObj = news.getJSONObject(i);
                    News nd = new News();
                    // Entries without news_id are skipped entirely. Other absent fields keep the
                    // model's defaults.
                    if (newsCurObj.has("news_id")) {
                        nd.setId(newsCurObj.getInt("news_id"));
                        if (newsCurObj.has("news_subject")) {
                            nd.setSubject(newsCurObj.getString("news_subject"));
                        }
                        if (newsCurObj.has("news_content")) {
                            nd.setContent(newsCurObj.getString("news_content"));
                        }
                        if (newsCurObj.has("news_image")) {
                            nd.setImage(newsCurObj.getString("news_image"));
                        }
                        if (newsCurObj.has("news_priority")) {
                            nd.setPriority(newsCurObj.getInt("news_priority"));
                        }
                        // A news_state of 1 means active and any other number inactive. When the
                        // key is absent, setActive is not called at all.
                        if (newsCurObj.has("news_state")) {
                            if (newsCurObj.getInt("news_state") == 1) {
                                nd.setActive(true);
                            } else {
                                nd.setActive(false);
                            }
                        }
                        dao.save(nd);
                    }

                }
            }


            // The date is written only after every entry has been saved. If an entry throws
            // midway, the earlier entries stay saved but the date is not advanced, and the method
            // returns false.
            AccountDatabase acc = new AccountDatabase(context);
            acc.getDates().setNewsDate(date);
            status = true;
        } catch (Exception e) {
            dbm.close();
            status = false;
            AppUtils.logInfo("uf_updateNews_catch", e.getMessage());
        } finally {
            dbm.close();
        }
        return status;
    }

    /**
     * Matches the exact, case-sensitive text "Success"; "success" or "Success\n" return false. A
     * null response throws in equals, is caught, and returns false.
     */
    public static boolean isSuccessResponse(String response, Context context, String action) {
        boolean success = false;
        try {
            if (response.equals("Success")) {
                success = true;
            }
        } catch (Exception e) {

        }
        return success;
    }

    /**
     * Expects {"newdate":<long>,"cats":[...]}. Without "cats" no category is saved, but the date
     * is still stored and the result is true.
     */
    public static boolean syncCategories(String response, Context context) {
        boolean status = false;
        DatabaseManager dbm = new DatabaseManager(context);
        dbm.open();
        CategoryDao dao = dbm.getCategoryDao();
        try {
            JSONObject responseObj = new JSONObject(response);
            long dateCat = responseObj.getLong("newdate");
            if (responseObj.has("cats")) {
                JSONArray members = responseObj.getJSONArray("cats");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject cur = members.getJSONObject(i);
                    Category cat = new Category();
                    // Unlike syncNews, an entry without "id" is still saved, with whatever id the
                    // new Category holds by default.
                    if (cur.has("id")) {
                        cat.setId(cur.getInt("id"));
                    }
                    if (cur.has("name")) {
                        cat.setName(cur.getString("name"));
                    }
                    if (cur.has("img")) {
                        cat.setImage(cur.getString("img"));
                    }
                    if (cur.has("banner")) {
                        cat.setBanner(cur.getString("banner"));
                    }
                    if (cur.has("pid")) {
                        cat.setParentId(cur.getInt("pid"));
                    }

                    if (cur.has("state")) {
                        if (cur.getInt("state") == 1) {
                            cat.setActive(true);
                        } else {
                            cat.setActive(false);
                        }
                    }

                    dao.save(cat);

                }
            }
            AccountDatabase acc = new AccountDatabase(context);
            acc.getDates().setCategoryDate(dateCat);
            status = true;
        } catch (Exception e) {
            dbm.close();
            status = false;
            AppUtils.logInfo("uf_updateCategory_catch", e.getMessage());
        } finally {
            dbm.close();
        }
        return status;
    }

    /**
     * Same flow as syncCategories with the "products" array. A product's "image" value goes into
     * its file name, and "parent" is kept as a string.
     */
    public static boolean syncProducts(String response, Context context) {
        boolean status = false;
        DatabaseManager dbm = new DatabaseManager(context);
        dbm.open();
        ProductDao dao = dbm.getProductDao();
        try {
            JSONObject responseObj = new JSONObject(response);
            long date = responseObj.getLong("newdate");
            if (responseObj.has("products")) {
                JSONArray members = responseObj.getJSONArray("products");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject cur = members.getJSONObject(i);
                    Product product = new Product();
                    if (cur.has("id")) {
                        product.setId(cur.getInt("id"));
                    }
                    if (cur.has("image")) {
                        product.setFileName(cur.getString("image"));
                    }
                    if (cur.has("name")) {
                        product.setName(cur.getString("name"));
                    }
                    if (cur.has("comment")) {
                        product.setComment(cur.getString("comment"));
                    }
                    if (cur.has("brand")) {
                        product.setBrand(cur.getString("brand"));
                    }
                    if (cur.has("unit")) {
                        product.setUnit(cur.getString("unit"));
                    }
                    if (cur.has("parent")) {
                        product.setParent(cur.getString("parent"));
                    }
                    if (cur.has("state")) {
                        if (cur.getInt("state") == 1) {
                            product.setActive(true);
                        } else {
                            product.setActive(false);
                        }
                    }
                    dao.save(product);
                }
            }
            AccountDatabase acc = new AccountDatabase(context);
            acc.getDates().setProductDate(date);
            status = true;
        } catch (Exception e) {
            dbm.close();
            status = false;
            AppUtils.logInfo("uf_updateProduct_catch", e.getMessage());
        } finally {
            dbm.close();
        }
        return status;
    }

    /**
     * Takes a response of the form {"id":<remote id>}. Any id other than -1 is stored as the
     * remote id and moves the account to state 3. A missing id, id -1 or unparsable JSON returns
     * false and changes nothing.
     */
    public static boolean updateCodeStatus(String response, Context activity) {
        boolean statusUpdated = false;
        try {
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.has("id") && responseObj.getInt("id") != -1) {
                int remoteId = responseObj.getInt("id");
                AccountDatabase account = new AccountDatabase(activity);
                AccountStatus status = account.getAccountStatus();
                status.setRemoteId(remoteId);
                status.setState(3);
                statusUpdated = true;
            }
        } catch (Exception e) {

        }
        return statusUpdated;
    }

    /**
     * Same flow as the other sync methods, with the "stylist" array saved through the team DAO.
     * Ids are read as long values here.
     */
    public static boolean syncStylists(String response, Context context) {
        boolean status = false;
        DatabaseManager dbm = new DatabaseManager(context);
        dbm.open();
        StylistTable dao = dbm.getTeamDao();
        try {
            JSONObject responseObj = new JSONObject(response);
            long date = responseObj.getLong("newdate");
            if (responseObj.has("stylist")) {
                JSONArray members = responseObj.getJSONArray("stylist");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject cur = members.getJSONObject(i);
                    Stylist stylist = new Stylist();
                    if (cur.has("stylist_id")) {
                        stylist.setId(cur.getLong("stylist_id"));
                    }
                    if (cur.has("stylist_name")) {
                        stylist.setName(cur.getString("stylist_name"));
                    }
                    if (cur.has("stylist_image")) {
                        stylist.setImage(cur.getString("stylist_image"));
                    }
                    if (cur.has("stylist_desc")) {
                        stylist.setDescription(cur.getString("stylist_desc"));
                    }
                    if (cur.has("stylist_priority")) {
                        stylist.setPriority(cur.getInt("stylist_priority"));
                    }
                    if (cur.has("stylist_state")) {
                        if (cur.getInt("stylist_state") == 1) {
                            stylist.setActive(true);
                        } else {
                            stylist.setActive(false);
                        }
                    }

                    dao.save(stylist);
                }
            }
            AccountDatabase acc = new AccountDatabase(context);
            acc.getDates().setTeamDate(date);
            status = true;
        } catch (Exception e) {
            dbm.close();
            status = false;
            AppUtils.logInfo("uf_updateTeam_catch", e.getMessage());
        } finally {
            dbm.close();
        }
        return status;
    }

    /**
     * Differs from the other sync methods in two ways. The response is first cut down to its outer
     * JSON object, and "newdate" is read only when "certify" is present. A response without
     * "certify" therefore saves nothing, stores no date and still returns true.
     */
    public static boolean syncCertifications(String response, Context activity) {
        boolean status = false;
        DatabaseManager dbm = new DatabaseManager(activity);
        dbm.open();
        CertificateDao dao = dbm.getCertificateDao();
        // This runs before the try, so text around the braces is tolerated. A response with no
        // object left after trimming fails in the JSONObject constructor, and the method returns
        // false.
        String json = extractJsonObject(response);
        try {
            JSONObject responseObj = new JSONObject(json);
            if (responseObj.has("certify")) {
                JSONArray members = responseObj.getJSONArray("certify");
                long date = responseObj.getLong("newdate");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject cur = members.getJSONObject(i);
                    Certificate cer = new Certificate();
                    if (cur.has("certify_id")) {
                        cer.setId(cur.getLong("certify_id"));
                    }
                    if (cur.has("certify_desc")) {
                        cer.setDescription(cur.getString("certify_desc"));
                    }
                    if (cur.has("certify_priority")) {
                        cer.setPriority(cur.getInt("certify_priority"));
                    }
                    if (cur.has("stylist_id")) {
                        cer.setStylistId(cur.getInt("stylist_id"));
                    }

                    if (cur.has("certify_state")) {
                        if (cur.getInt("certify_state") == 1) {
                            cer.setActive(true);
                        } else {
                            cer.setActive(false);
                        }
                    }
                    dao.save(cer);

                }
                AccountDatabase account = new AccountDatabase(activity);
                //add to dates table
                account.getDates().setCertificateDate(date);

            }
            status = true;
        } catch (Exception e) {
            status = false;
            AppUtils.logInfo("uf_updatefood_catch", e.getMessage());
        } finally {
            // markSynced runs in finally, so it runs whether parsing succeeded or failed. It runs
            // before close, while the database is still open.
            dao.markSynced(AppConfig.softId);
            dbm.close();
        }
        return status;
    }
}
