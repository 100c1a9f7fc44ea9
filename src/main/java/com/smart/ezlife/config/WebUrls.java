package com.smart.ezlife.config;

public class WebUrls {

    /**
     * Fixed host, unaffected by switchIp(). Each ends in '?', so appended text forms the query
     * string.
     */
    public static String mallUrl            = "https://server.example/yms/mall?";
    public static String alexaHelpUrl       = "https://server.example/yms/help/alexa?";
    public static String googleHelpUrl      = "https://server.example/yms/help/google?";
    public static String feedbackUrl        = "https://server.example/yms/feedback?";
    public static String faqUrl             = "https://server.example/yms/faqs?";
    public static String aboutUrl           = "https://server.example/yms/about?";
    public static String TERMS_URL          = "https://server.example/yms/terms?";

}
