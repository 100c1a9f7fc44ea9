package com.smart.ezlife.config;

public class WebUrls {

    // Scheme and host of ServerConfig's web base with server.example as its host (the system
    // property ezlife.baseUrl moves it to another server).
    private static final String HOST = String.format(ServerConfig.webBaseUrl, "server.example")
            .replaceFirst("(//[^/]*).*", "$1");

    /**
     * Fixed host, unaffected by switchIp(). Each ends in '?', so appended text forms the query
     * string.
     */
    public static String mallUrl            = HOST + "/yms/mall?";
    public static String alexaHelpUrl       = HOST + "/yms/help/alexa?";
    public static String googleHelpUrl      = HOST + "/yms/help/google?";
    public static String feedbackUrl        = HOST + "/yms/feedback?";
    public static String faqUrl             = HOST + "/yms/faqs?";
    public static String aboutUrl           = HOST + "/yms/about?";
    public static String TERMS_URL          = HOST + "/yms/terms?";

}
