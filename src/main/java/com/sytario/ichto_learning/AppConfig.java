/*
 * Process-wide configuration and shared state kept in static fields: font typefaces, in-memory
 * lists of messages, news, products and categories, a load flag, and the server address. The
 * nested ApiUrls holds endpoint templates built from baseUrl and softId, whose %s slots callers
 * fill with String.format.
 */
package com.sytario.ichto_learning;

import android.graphics.Typeface;

import com.sytario.ichto_learning.database.model.Category;
import com.sytario.ichto_learning.database.model.Message;
import com.sytario.ichto_learning.database.model.News;
import com.sytario.ichto_learning.database.model.Product;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public static class Fonts{
        public static Typeface primaryFont;
        public static Typeface secondaryFont;

    }

    /**
     * Plain ArrayLists that any code can reach through these static fields; nothing here
     * synchronizes access to them.
     */
    public static List<Message> messages = new ArrayList<>();
    public static List<News> news = new ArrayList<>();
    public static List<Product> products = new ArrayList<>();
    public static List<Category> categories = new ArrayList<>();

            /**
             * Read from the system property ichto.baseUrl when AppConfig is initialized, falling
             * back to the default address when the property is unset.
             */
            public static String baseUrl = System.getProperty("ichto.baseUrl", "https://www.shop.example/");
            public static int softId = 31;
            public static boolean loaded = false;

            /**
             * These constants are computed when ApiUrls is first initialized, so later changes to
             * baseUrl or softId do not reach them. With softId 31, newsUrl carries
             * softid=31&lasttime=%s, and String.format fills in the lasttime value.
             */
            public static class ApiUrls {
                public static final String allProductsUrl = baseUrl + "phone/getallproducts.php?softid="+softId+"&lasttime=%s";
                public static final String categoriesUrl = baseUrl + "phone/get_categories.php?softid="+softId+"&lasttime=%s&parent=%s";
                public static final String newsUrl = baseUrl + "phone/getnews.php?softid="+softId+"&lasttime=%s";
                public static final String newsUpdatesUrl = baseUrl + "phone/getnews.php?softid="+softId+"&lasttime=%s";
                public static final String messagesUrl = baseUrl + "phone/getmsg.php?softid="+softId+"&lasttime=%s";
                public static final String deviceRegisterUrl = baseUrl + "phone/reg_device.php?softid="+softId+"&phone=%s&uniq=%s";
                /**
                 * Expects eight format arguments in this order: first name, last name, address,
                 * phone, mobile, device id, user, pass.
                 */
                public static final String buyerRegisterUrl = baseUrl + "phone/reg_buyer.php?softid="+softId+"&firstName=%s&lastName=%s&address=%s&phone=%s&mobile=%s&deviceId=%s&user=%s&pass=%s";
                public static final String orderUrl = baseUrl + "phone/reg_order.php?softid="+softId+"&userId=%s&deviceId=%s&productId=%s&desc=%s";
                public static final String deviceVerifyUrl = baseUrl + "phone/verify_device.php?softid="+softId+"&phone=%s&uniq=%s&code=%s";
                public static final String newsImageBaseUrl = baseUrl+"img/news/";
                public static final String categoryImageBaseUrl = baseUrl+"img/category/";
                public static final String productImageBaseUrl = baseUrl+"img/product/";
                public static final String messageImageBaseUrl = baseUrl+"img/msg/";
                /**
                 * No placeholder here: the image identifier is appended directly after img=.
                 */
                public static final String imageByIdUrl = baseUrl+"phone/getimagenew.php?img=";
                public static final String productsUrl = baseUrl+"phone/get_products.php?softid="+softId;
                public static final String certificationsUrl = baseUrl+"phone/getcertification.php?softid="+softId+"&lasttime=%s";
                public static final String stylistsUrl = baseUrl+"phone/getstylist.php?softid="+softId+"&lasttime=%s";
                public static final String stylistImageBaseUrl = baseUrl+"img/stylist/";
            }

}
