/*
 * Builds the URL strings used for REST calls and web links, choosing once at class load between a
 * live host and a local backend replacement. The system property oupi.server sets both the
 * environment and the prefix of every local entry. Each per-environment array is indexed by
 * environment.getValue(), and the chosen entries become public constants, with apiBaseUrl as the
 * prefix of every API endpoint. Java runs these static initializers in textual order, so
 * environment and localServer must stay above the arrays, and apiBaseUrl must stay above the
 * endpoints that build on it.
 */
package app.storage;

/**
 * Define API end points to be used for REST API calls
 */
public class ApiEndpoints {

    /**
     * Host name and paths - Environment dependent strings, selected by the environment field below
     */
    private static SecurityLevel environment = System.getProperty("oupi.server") == null ? SecurityLevel.LIVESECURED : SecurityLevel.LOCAL;

    /**
     * The address of the local backend replacement (stubs/backend), e.g. "http://127.0.0.1:18080/",
     * set by the system property oupi.server, which also selects the LOCAL environment
     */
    private static final String localServer = System.getProperty("oupi.server", "");

    /**
     * Each per-environment array lists the live entry first and the local entry second. All of
     * them are read with the same environment.getValue() index, so a new environment needs an
     * entry at the same position in every array.
     */
    private static final String[] apiPathSuffixes = {
            "",
            "api/"
    };

    private static final String[] baseUrls = {
            "https://portal.example",
            localServer
    };

    private static final String rootRepositoryUrls[] = {
            "http://portal.example/RootRepository/",
            localServer + "RootRepository/"
    };
    private static final String privacyPolicyUrls[] = {
            "https://publisher.example/Privacy-policy",
            localServer + "privacy"
    };
    private static final String legalPolicyUrls[] = {
            "https://publisher.example/Legal-policy",
            localServer + "legal"
    };
    private static final String termsUrls[] = {
            "https://portal.example/tc/platformtc.html",
            localServer + "terms"
    };
    private static final String kidHelpUrlArray[] = {
            "http://portal.example/K12Mobile/MyWebHelp/myKid/Advanced/Default.htm",
            localServer + "help"
    };

    static {
        String[] classHelpUrls = {
                "http://portal.example/K12Mobile/MyWebHelp/myClass/Default.htm"
        };
    }

    private static final String kidHelpUrlsDefault[] = {
            "http://portal.example/K12Mobile/MyWebHelp/myKid/Advanced/Default.htm",
            localServer + "help"
    };
    private static final String cdnUrls[] = {
            "https://cdn.example",
            localServer + "cdn"
    };


    /**
     * Computed once when the class loads. The environment field is not final, but reassigning it
     * afterwards would not change this value or any constant built from it.
     */
    private static final String apiBaseUrl = baseUrls[environment.getValue()] + apiPathSuffixes[environment.getValue()];

    public static final String rootRepositoryUrl = rootRepositoryUrls[environment.getValue()];

    public static final String termsUrl = termsUrls[environment.getValue()];

    public static final String cdnUrl = cdnUrls[environment.getValue()];
    /**
     * API endpoints
     */
    public static final String loginUrl = apiBaseUrl + "LogIn";

    public static final String securityQuestionsUrl = apiBaseUrl + "GetSecurityQuestions";
    public static final String changePasswordUrl = apiBaseUrl + "ChangePassword";

    public static final String passwordCheckUrl = apiBaseUrl + "IsFristTImePasswordUpdate";

    public static final String forgotPasswordUrl = apiBaseUrl + "ForgotPassword";

    public static final String profileUpdateUrl = apiBaseUrl + "ProfileUpdate";

    public static final String allWardsSummaryUrl = apiBaseUrl + "GetAllWardsSummary";

    public static final String notificationsUrl = apiBaseUrl + "GetNotifications";

    public static final String deleteNotificationUrl = apiBaseUrl + "DeleteNotification";

    public static final String notificationStatusUrl = apiBaseUrl + "NotificationStatusUpdate";

    public static final String unreadNotificationCountUrl = apiBaseUrl + "GetUnReadNotificationCount";

    public static final String subjectDetailsAssetUrl = apiBaseUrl + "GetSubjectsDetailsAsset";

    public static final String subjectActivitiesUrl = apiBaseUrl + "GetSubjectActivities";

    public static final String allSubjectsPerformanceUrl = apiBaseUrl + "GetAllSubjectsPerformance";

    public static final String overallPerformanceUrl = apiBaseUrl + "GetOverallPerformance";

    public static final String usageReportUrl = apiBaseUrl + "UsageReport";

    public static final String imageUploadUrl = apiBaseUrl + "ImageUpload";

    public static final String deleteProfileImageUrl = apiBaseUrl + "DeleteUserProfileImage";

    public static final String userGroupsUrl = apiBaseUrl + "GetUserGroups";

    public static final String saveTokenDetailsUrl = apiBaseUrl + "SaveTokenDetails";

    /**
     * The policy and help links come from their own arrays rather than from apiBaseUrl, so they
     * never take the API path suffix.
     */
    public static final String privacyPolicyUrl = privacyPolicyUrls[environment.getValue()];

    public static final String legalPolicyUrl = legalPolicyUrls[environment.getValue()];

    static {
        String helpUrl = kidHelpUrlArray[environment.getValue()];
    }

    /**
     * The public help link is taken from kidHelpUrlsDefault, so editing kidHelpUrlArray does not
     * change it.
     */
    public static final String kidHelpUrl = kidHelpUrlsDefault[environment.getValue()];

    //get monthlyrecap
    public static final String monthlyRecapUrl = apiBaseUrl + "GetMonthlyRecap";

    //get yearlyrecap
    public static final String yearlyRecapUrl = apiBaseUrl +"GetYearlyRecap";

    //get modules in lms modules
    public static final String modulesUrl = apiBaseUrl + "GetModules";

    //application usage history tracking
    public static final String usageTimeHistoryUrl = apiBaseUrl + "ApplicationUsageTimeHistorys";

    // authenticate erp token
    public static final String authenticateErpTokenUrl = apiBaseUrl +"AuthenticateERPToken";

}
