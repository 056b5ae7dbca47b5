// Stands in for the app's backend server: a small local replacement of the REST server the
// screens talk to, for development and tests only. Listens on 127.0.0.1, keeps every change in
// memory, and computes its replies from stubs/backend/data.json and the requests.
package backend;

import app.bridge.CryptoUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The stand-in server. Endpoints: POST /api/&lt;name&gt; (JSON in, JSON out; ImageUpload is
 * multipart), GET /RootRepository/&lt;path&gt; (stored photos), GET /help, /privacy, /legal,
 * /terms and /cdn/... (small HTML pages).
 */
public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern DAY = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern STAMP = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})[ T](\\d{1,2}):(\\d{1,2}):(\\d{1,2})");
    private static final DateTimeFormatter DISPLAY_DAY = new DateTimeFormatterBuilder()
            .parseCaseInsensitive().appendPattern("d MMM yyyy").toFormatter(Locale.ENGLISH);
    private static final String[] PAGES = {"/help", "/privacy", "/legal", "/terms"};

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, byte[]> repository = new HashMap<>();
    private final Set<String> erpSignedIn = new HashSet<>();
    private final Map<String, Function<JsonObject, JsonObject>> api = new HashMap<>();
    private int uploads;

    private BackendServer(HttpServer http, JsonObject db) {
        this.http = http;
        this.db = db;
        seedPhotos();
        api.put("LogIn", this::logIn);
        api.put("AuthenticateERPToken", this::authenticateErpToken);
        api.put("GetSecurityQuestions", this::securityQuestions);
        api.put("ChangePassword", this::updatePassword);
        api.put("IsFristTImePasswordUpdate", this::updatePassword);
        api.put("ForgotPassword", this::forgotPassword);
        api.put("ProfileUpdate", this::profileUpdate);
        api.put("DeleteUserProfileImage", this::deleteProfileImage);
        api.put("GetAllWardsSummary", this::wardsSummary);
        api.put("GetNotifications", this::notifications);
        api.put("DeleteNotification", this::deleteNotification);
        api.put("NotificationStatusUpdate", this::notificationStatusUpdate);
        api.put("GetUnReadNotificationCount", this::unreadNotificationCount);
        api.put("GetSubjectsDetailsAsset", this::subjectsDetailsAsset);
        api.put("GetSubjectActivities", this::subjectActivities);
        api.put("GetAllSubjectsPerformance", this::allSubjectsPerformance);
        api.put("GetOverallPerformance", this::overallPerformance);
        api.put("GetMonthlyRecap", this::monthlyRecap);
        api.put("GetYearlyRecap", this::yearlyRecap);
        api.put("UsageReport", this::usageReport);
        api.put("ApplicationUsageTimeHistorys", this::usageTimeHistory);
        api.put("GetUserGroups", this::userGroups);
        api.put("SaveTokenDetails", this::saveTokenDetails);
        api.put("GetModules", this::modules);
        http.createContext("/api/", this::serveApi);
        http.createContext("/RootRepository/", this::servePhoto);
        http.createContext("/", this::servePage);
    }

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port) with a fresh in-memory copy of the
     * data file; changes never go back to the file.
     */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        BackendServer server = new BackendServer(http, data);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The port actually listened on (useful after start(0, ...)). */
    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:18089/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** args[0] = port (default 8089), args[1] = data file (default stubs/backend/data.json). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "backend", "data.json");
        if (!Files.exists(data)) {
            data = Paths.get("data.json");
        }
        BackendServer server = start(port, data);
        System.out.println("Backend stand-in listening on " + server.baseUrl() + " with " + data);
    }

    // ---------------------------------------------------------------- sign-in and account

    /** {userName, password, roleName} or {userId, roleName} after AuthenticateERPToken. */
    private JsonObject logIn(JsonObject req) {
        String role = s(req, "roleName");
        if (!role.isEmpty() && !role.equalsIgnoreCase("Parent")) {
            return reply("L000", "This app is for parents only.");
        }
        String userId = s(req, "userId");
        JsonObject parent;
        if (!userId.isEmpty()) {
            parent = parent(userId);
            if (parent == null) {
                return reply("L000", "No parent account has this user id.");
            }
            if (!erpSignedIn.contains(userId)) {
                return reply("L000", "Sign in through the school portal first.");
            }
        } else {
            String userName = s(req, "userName").trim();
            String password = s(req, "password");
            if (userName.isEmpty() || password.isEmpty()) {
                return reply("L000", "Enter the user name and the password.");
            }
            parent = first("parents", p -> s(p, "loginName").equalsIgnoreCase(userName));
            if (parent == null) {
                return reply("L000", "The user name does not exist.");
            }
            if (!s(parent, "password").equals(password)) {
                return reply("L000", "The password is incorrect.");
            }
        }
        if (!bool(parent, "licenseApproved")) {
            return reply("NA002", "The school's license code is not approved.");
        }
        JsonObject out = s(parent, "securityAnswer").isEmpty()
                ? reply("L002", "Welcome! Set a new password and a security question to finish your first sign-in.")
                : reply("S001", "Signed in.");
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", enc(s(parent, "userId")));
        profile.addProperty("loginName", enc(s(parent, "loginName")));
        profile.addProperty("fullName", enc((s(parent, "firstName") + " " + s(parent, "lastName")).trim()));
        profile.addProperty("firstName", enc(s(parent, "firstName")));
        profile.addProperty("lastName", enc(s(parent, "lastName")));
        profile.addProperty("mobileNumber", enc(s(parent, "phone")));
        profile.addProperty("address", enc(s(parent, "address")));
        profile.addProperty("photo", enc(s(parent, "photo")));
        profile.addProperty("userType", enc(s(parent, "userType")));
        profile.addProperty("dob", enc(s(parent, "dob")));
        profile.addProperty("email", enc(s(parent, "email")));
        profile.addProperty("securityQuestion", enc(s(parent, "securityQuestion")));
        profile.addProperty("securityAnswer", enc(s(parent, "securityAnswer")));
        profile.addProperty("isFirstTimePasswordUpdated", enc(s(parent, "isFirstTimePasswordUpdated")));
        profile.addProperty("organizationId", enc(s(parent, "organizationId")));
        profile.addProperty("organizationLogo", enc(s(parent, "organizationLogo")));
        out.add("response", profile);
        return out;
    }

    /** {token, orgId, roleName}: U001 with the plain "userID", E001 not registered, E000 bad token. */
    private JsonObject authenticateErpToken(JsonObject req) {
        String token = s(req, "token");
        String orgId = s(req, "orgId");
        String role = s(req, "roleName");
        JsonObject entry = first("erpTokens", t -> s(t, "token").equals(token));
        if (token.isEmpty() || entry == null) {
            return reply("E000", "The portal token is not valid.");
        }
        if (!role.isEmpty() && !role.equalsIgnoreCase("Parent")) {
            return reply("E000", "This app is for parents only.");
        }
        if (!orgId.isEmpty() && !orgId.equals("0") && !orgId.equals(s(entry, "orgId"))) {
            return reply("E000", "The token belongs to another organization.");
        }
        String userId = s(entry, "userId");
        if (parent(userId) == null) {
            return reply("E001", "This portal user is not registered for the parent app.");
        }
        erpSignedIn.add(userId);
        JsonObject out = reply("U001", "Token accepted.");
        out.addProperty("userID", userId);
        return out;
    }

    private JsonObject securityQuestions(JsonObject req) {
        JsonObject response = new JsonObject();
        response.add("securityQuestions", table("securityQuestions").deepCopy());
        JsonObject out = reply("S001", "Success");
        out.add("response", response);
        return out;
    }

    /**
     * ChangePassword and IsFristTImePasswordUpdate: {userId, password, oldPassword} and, for the
     * first sign-in or a reset, {loginName, secretQuestion, hintanswer, isAcceptedTC}. With an old
     * password it must match (and a given question and answer are stored); without one (reset
     * after ForgotPassword) the given question and answer must match the stored ones.
     */
    private JsonObject updatePassword(JsonObject req) {
        String userId = s(req, "userId");
        String loginName = s(req, "loginName");
        JsonObject parent = parent(userId);
        if (parent == null && !loginName.isEmpty()) {
            parent = first("parents", p -> s(p, "loginName").equalsIgnoreCase(loginName.trim()));
        }
        if (parent == null) {
            return reply("E003", "The user does not exist.");
        }
        String password = s(req, "password");
        String oldPassword = s(req, "oldPassword");
        String question = s(req, "secretQuestion");
        String answer = s(req, "hintanswer").trim();
        if (password.length() < 4) {
            return reply("E002", "The new password must have at least 4 characters.");
        }
        if (!oldPassword.isEmpty()) {
            if (!oldPassword.equals(s(parent, "password"))) {
                return reply("E002", "The current password is incorrect.");
            }
            if (!question.isEmpty() && !answer.isEmpty()) {
                parent.addProperty("securityQuestion", question);
                parent.addProperty("securityAnswer", answer);
                parent.addProperty("isFirstTimePasswordUpdated", "1");
            }
            if (req.has("isAcceptedTC")) {
                parent.addProperty("isAcceptedTC", s(req, "isAcceptedTC"));
            }
        } else {
            String storedAnswer = s(parent, "securityAnswer");
            if (storedAnswer.isEmpty() || !storedAnswer.equalsIgnoreCase(answer)
                    || !s(parent, "securityQuestion").equals(question)) {
                return reply("E002", "The security question and answer do not match.");
            }
        }
        if (password.equals(s(parent, "password"))) {
            return reply("E002", "The new password must differ from the current one.");
        }
        parent.addProperty("password", password);
        return reply("S001", "Password updated successfully.");
    }

    /** {userName, securityQuestion, securityAnswer}: S001 + plain userId/secretQuestion/secretAnswer/schoolCode. */
    private JsonObject forgotPassword(JsonObject req) {
        String userName = s(req, "userName").trim();
        JsonObject parent = userName.isEmpty() ? null
                : first("parents", p -> s(p, "loginName").equalsIgnoreCase(userName));
        if (parent == null) {
            return reply("E001", "The login name does not exist.");
        }
        if (s(parent, "securityAnswer").isEmpty()) {
            return reply("E002", "No security question is set for this login yet.");
        }
        if (!s(parent, "securityQuestion").equals(s(req, "securityQuestion"))
                || !s(parent, "securityAnswer").equalsIgnoreCase(s(req, "securityAnswer").trim())) {
            return reply("E003", "The security question or answer is wrong.");
        }
        JsonObject response = new JsonObject();
        response.addProperty("userId", s(parent, "userId"));
        response.addProperty("secretQuestion", s(parent, "securityQuestion"));
        response.addProperty("secretAnswer", s(parent, "securityAnswer"));
        response.addProperty("schoolCode", s(parent, "schoolCode"));
        JsonObject out = reply("S001", "Security answer verified.");
        out.add("response", response);
        return out;
    }

    /** {userId, firstName, lastName, email, phone, countryCode, address, securityQuestion, securityAnswer}. */
    private JsonObject profileUpdate(JsonObject req) {
        JsonObject parent = parent(s(req, "userId"));
        if (parent == null) {
            return reply("E001", "The user does not exist.");
        }
        String firstName = s(req, "firstName").trim();
        String email = s(req, "email").trim();
        if (firstName.isEmpty()) {
            return reply("E002", "The first name is required.");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+")) {
            return reply("E002", "The email address is not valid.");
        }
        parent.addProperty("firstName", firstName);
        parent.addProperty("email", email);
        for (String[] field : new String[][]{{"lastName", "lastName"}, {"phone", "phone"},
                {"countryCode", "countryCode"}, {"address", "address"},
                {"securityQuestion", "securityQuestion"}, {"securityAnswer", "securityAnswer"}}) {
            if (req.has(field[0])) {
                parent.addProperty(field[1], s(req, field[0]).trim());
            }
        }
        return reply("S001", "Profile updated.");
    }

    /** multipart/form-data with "userId" and "file": S001 + "filePath" (the new repository path). */
    private JsonObject imageUpload(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        if (!parseMultipart(contentType, body, parts, fileNames)) {
            return reply("E002", "The request is not multipart/form-data.");
        }
        String userId = parts.containsKey("userId") ? new String(parts.get("userId"), StandardCharsets.UTF_8).trim() : "";
        JsonObject parent = parent(userId);
        if (parent == null) {
            return reply("E001", "The user does not exist.");
        }
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            return reply("E002", "No image was sent.");
        }
        String name = fileNames.getOrDefault("file", "").toLowerCase(Locale.ROOT);
        String ext = name.matches(".*\\.(png|jpe?g|gif|webp)$") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "ProfileImages/" + userId + "_" + (++uploads) + ext;
        repository.put(path, file);
        parent.addProperty("photo", path);
        JsonObject out = reply("S001", "Profile image uploaded.");
        out.addProperty("filePath", path);
        return out;
    }

    /** {userId, photoPath:""}: clears the parent's photo. */
    private JsonObject deleteProfileImage(JsonObject req) {
        JsonObject parent = parent(s(req, "userId"));
        if (parent == null) {
            return reply("E001", "The user does not exist.");
        }
        String old = s(parent, "photo");
        if (old.isEmpty()) {
            return reply("E002", "There is no profile image to remove.");
        }
        repository.remove(old);
        parent.addProperty("photo", "");
        return reply("S001", "Profile image removed.");
    }

    /** {ApplicationCode, TokenID, PlatForm, UserReferenceID}: keeps the push token. */
    private JsonObject saveTokenDetails(JsonObject req) {
        String userId = s(req, "UserReferenceID");
        String token = s(req, "TokenID");
        if (parent(userId) == null) {
            return reply("E001", "The user does not exist.");
        }
        if (token.isEmpty()) {
            return reply("E002", "The token is missing.");
        }
        JsonArray tokens = table("pushTokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (s(tokens.get(i).getAsJsonObject(), "token").equals(token)) {
                tokens.remove(i);
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", userId);
        entry.addProperty("token", token);
        entry.addProperty("platform", s(req, "PlatForm"));
        entry.addProperty("applicationCode", s(req, "ApplicationCode"));
        tokens.add(entry);
        return reply("S001", "Token saved.");
    }

    // ---------------------------------------------------------------- wards and performance

    /** {userId (parent), isAssessment}: "response" array of wards with their subjects. */
    private JsonObject wardsSummary(JsonObject req) {
        JsonObject parent = parent(s(req, "userId"));
        if (parent == null) {
            return reply("E001", "The user does not exist.");
        }
        boolean assessment = isAssessment(req);
        JsonArray response = new JsonArray();
        for (JsonObject ward : rows("wards", w -> s(w, "parentId").equals(s(parent, "userId")))) {
            JsonObject cls = classOf(ward);
            JsonObject row = new JsonObject();
            row.addProperty("UserId", enc(s(ward, "userId")));
            row.addProperty("loginName", enc(s(ward, "loginName")));
            row.addProperty("FirstName", s(ward, "firstName"));
            row.addProperty("LastName", s(ward, "lastName"));
            row.addProperty("ClassName", s(cls, "className"));
            row.addProperty("sectionName", s(cls, "sectionName"));
            row.addProperty("admissionNumber", s(ward, "admissionNumber"));
            row.addProperty("userLogoPath", s(ward, "photo"));
            JsonArray subjects = new JsonArray();
            List<Double> percentages = new ArrayList<>();
            for (JsonObject subject : subjectsOf(ward)) {
                Double percentage = wardAverage(s(ward, "userId"), activities(ward, s(subject, "subjectId"), assessment));
                if (percentage != null) {
                    percentages.add(percentage);
                }
                JsonObject item = new JsonObject();
                item.addProperty("subjectId", s(subject, "subjectId"));
                item.addProperty("subjectName", s(subject, "subjectName"));
                item.addProperty("subjectPercentage", fmt(percentage));
                item.addProperty("subjectCode", s(subject, "colour"));
                item.addProperty("subjectOrder", s(subject, "subjectOrder"));
                item.addProperty("planClassId", s(ward, "planClassId"));
                subjects.add(item);
            }
            row.addProperty("overallPerformance", fmt(mean(percentages)));
            row.add("subjects", subjects);
            response.add(row);
        }
        JsonObject out = reply("S001", "Success");
        out.add("response", response);
        return out;
    }

    /** {studentId, startDate, endDate, isAssessment}: activity counts per subject. */
    private JsonObject subjectsDetailsAsset(JsonObject req) {
        JsonObject ward = ward(s(req, "studentId"));
        if (ward == null) {
            return reply("E001", "The student does not exist.");
        }
        LocalDate[] range = range(req);
        if (range == null) {
            return reply("E002", "The dates are not valid.");
        }
        boolean assessment = isAssessment(req);
        JsonArray response = new JsonArray();
        for (JsonObject subject : subjectsOf(ward)) {
            List<JsonObject> acts = activities(ward, s(subject, "subjectId"), assessment).stream()
                    .filter(a -> overlaps(a, range)).collect(Collectors.toList());
            int completed = 0, overdue = 0, notStarted = 0, late = 0;
            for (JsonObject activity : acts) {
                JsonObject result = result(activity, s(ward, "userId"));
                String status = status(result);
                completed += status.equals("1") ? 1 : 0;
                overdue += status.equals("3") ? 1 : 0;
                notStarted += status.equals("4") ? 1 : 0;
                late += result != null && s(result, "isLateSubmitted").equalsIgnoreCase("True") ? 1 : 0;
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("count", String.valueOf(acts.size()));
            counts.addProperty("completedCount", String.valueOf(completed));
            counts.addProperty("overdueCount", String.valueOf(overdue));
            counts.addProperty("notStartedCount", String.valueOf(notStarted));
            counts.addProperty("lateSubmissionCount", String.valueOf(late));
            JsonArray countArray = new JsonArray();
            countArray.add(counts);
            JsonObject item = new JsonObject();
            item.addProperty("subjectId", s(subject, "subjectId"));
            item.addProperty("subjectName", s(subject, "subjectName"));
            item.addProperty("subjectCode", s(subject, "colour"));
            item.addProperty("assetCount", String.valueOf(acts.stream().map(a -> s(a, "lessonName")).distinct().count()));
            item.addProperty("teacherId", s(subject, "teacherId"));
            item.addProperty("teacherName", s(subject, "teacherName"));
            item.add("activityCountResponse", countArray);
            response.add(item);
        }
        JsonObject out = reply("S001", "Success");
        out.add("response", response);
        return out;
    }

    /** {studentId, subjectId, startDate, endDate, teacherId, isAssessment}: the activities. */
    private JsonObject subjectActivities(JsonObject req) {
        JsonObject ward = ward(s(req, "studentId"));
        if (ward == null) {
            return reply("E001", "The student does not exist.");
        }
        LocalDate[] range = range(req);
        if (range == null) {
            return reply("E002", "The dates are not valid.");
        }
        List<JsonObject> acts = activities(ward, s(req, "subjectId"), isAssessment(req)).stream()
                .filter(a -> overlaps(a, range))
                .sorted(Comparator.comparingInt(a -> num(s(a, "activityOrder"))))
                .collect(Collectors.toList());
        JsonArray response = new JsonArray();
        for (JsonObject activity : acts) {
            JsonObject result = result(activity, s(ward, "userId"));
            String status = status(result);
            JsonObject theme = first("chapters", c -> s(c, "themeId").equals(s(activity, "themeId")));
            JsonObject item = new JsonObject();
            item.addProperty("activityOrder", s(activity, "activityOrder"));
            item.addProperty("activityId", s(activity, "activityId"));
            item.addProperty("activityName", s(activity, "activityName"));
            item.addProperty("activityType", s(activity, "activityType"));
            item.addProperty("chapterName", s(theme, "themeName"));
            item.addProperty("lessonName", s(activity, "lessonName"));
            item.addProperty("contentType", s(activity, "contentType"));
            item.addProperty("activityStatus", status);
            item.addProperty("obtainedMarks", status.equals("1") ? s(result, "obtainedMarks") : "");
            item.addProperty("totalMarks", s(activity, "totalMarks"));
            item.addProperty("StartDate", s(activity, "startDate"));
            item.addProperty("EndDate", s(activity, "endDate"));
            item.addProperty("isLateSubmitted", result == null ? "False" : s(result, "isLateSubmitted"));
            response.add(item);
        }
        JsonObject out = reply("S001", "Success");
        out.add("response", response);
        return out;
    }

    /** {userId (ward)}: "userGroupResponse" = All Subjects (-1) and the ward's groups. */
    private JsonObject userGroups(JsonObject req) {
        JsonObject ward = ward(s(req, "userId"));
        if (ward == null) {
            return reply("E001", "The student does not exist.");
        }
        JsonArray groups = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("groupId", -1);
        all.addProperty("groupName", "All Subjects");
        groups.add(all);
        for (JsonObject group : rows("userGroups", g -> contains(g, "memberIds", s(ward, "userId")))) {
            JsonObject item = new JsonObject();
            item.addProperty("groupId", num(s(group, "groupId")));
            item.addProperty("groupName", s(group, "groupName"));
            groups.add(item);
        }
        JsonObject out = reply("S001", "Success");
        out.add("userGroupResponse", groups);
        return out;
    }

    /**
     * {studentId, isAssessment, groupId}: "subjectsResponse" array of subjects with ward and class
     * averages, each with its themes (chapters) under "subjectsResponse". A group (not -1) keeps
     * its subjects only and compares with its members in the ward's class.
     */
    private JsonObject allSubjectsPerformance(JsonObject req) {
        JsonObject ward = ward(s(req, "studentId"));
        if (ward == null) {
            return reply("E001", "The student does not exist.");
        }
        String groupId = s(req, "groupId");
        List<JsonObject> subjects = subjectsOf(ward);
        List<String> cohort = classmates(ward);
        if (!groupId.isEmpty() && !groupId.equals("-1")) {
            JsonObject group = first("userGroups", g -> s(g, "groupId").equals(groupId)
                    && contains(g, "memberIds", s(ward, "userId")));
            if (group == null) {
                return reply("E001", "The student is not in this group.");
            }
            subjects = subjects.stream().filter(sub -> contains(group, "subjectIds", s(sub, "subjectId")))
                    .collect(Collectors.toList());
            cohort = cohort.stream().filter(id -> contains(group, "memberIds", id)).collect(Collectors.toList());
        }
        boolean assessment = isAssessment(req);
        JsonArray response = new JsonArray();
        for (JsonObject subject : subjects) {
            String subjectId = s(subject, "subjectId");
            List<JsonObject> acts = activities(ward, subjectId, assessment);
            JsonObject item = subjectPerformance(subject, ward, cohort, acts);
            JsonArray themes = new JsonArray();
            List<JsonObject> chapters = rows("chapters", c -> s(c, "planClassId").equals(s(ward, "planClassId"))
                    && s(c, "subjectId").equals(subjectId));
            chapters.sort(Comparator.comparingInt(c -> num(s(c, "themeOrderId"))));
            for (JsonObject chapter : chapters) {
                List<JsonObject> chapterActs = acts.stream().filter(a -> s(a, "themeId").equals(s(chapter, "themeId")))
                        .collect(Collectors.toList());
                JsonObject theme = new JsonObject();
                theme.addProperty("themeId", s(chapter, "themeId"));
                theme.addProperty("themeName", s(chapter, "themeName"));
                theme.addProperty("themeOrderId", s(chapter, "themeOrderId"));
                theme.addProperty("planClassId", s(chapter, "planClassId"));
                theme.addProperty("subjectId", subjectId);
                theme.addProperty("studentAverage", fmt(wardAverage(s(ward, "userId"), chapterActs)));
                theme.addProperty("classAverage", fmt(classAverage(cohort, chapterActs)));
                themes.add(theme);
            }
            item.add("subjectsResponse", themes);
            response.add(item);
        }
        JsonObject out = reply("S001", "Success");
        out.add("subjectsResponse", response);
        return out;
    }

    /** {studentId, isAssessment}: "overAllResponse" [ {overAllStudentPerformance, overAllClassPerformance, subjectResponse} ]. */
    private JsonObject overallPerformance(JsonObject req) {
        JsonObject ward = ward(s(req, "studentId"));
        if (ward == null) {
            return reply("E001", "The student does not exist.");
        }
        boolean assessment = isAssessment(req);
        List<String> cohort = classmates(ward);
        JsonArray subjects = new JsonArray();
        List<Double> wardValues = new ArrayList<>();
        List<Double> classValues = new ArrayList<>();
        for (JsonObject subject : subjectsOf(ward)) {
            List<JsonObject> acts = activities(ward, s(subject, "subjectId"), assessment);
            Double wardValue = wardAverage(s(ward, "userId"), acts);
            Double classValue = classAverage(cohort, acts);
            if (wardValue != null) {
                wardValues.add(wardValue);
            }
            if (classValue != null) {
                classValues.add(classValue);
            }
            subjects.add(subjectPerformance(subject, ward, cohort, acts));
        }
        JsonObject overall = new JsonObject();
        overall.addProperty("overAllStudentPerformance", fmt(mean(wardValues)));
        overall.addProperty("overAllClassPerformance", fmt(mean(classValues)));
        overall.add("subjectResponse", subjects);
        JsonArray response = new JsonArray();
        response.add(overall);
        JsonObject out = reply("S001", "Success");
        out.add("overAllResponse", response);
        return out;
    }

    /**
     * {studentId, startDate, endDate ("dd MMM yyyy"), isAssessment}: "response" = months (monthId
     * counts from 1 at the start month) with per-subject ward and class percentages. An activity
     * belongs to the month of its end (due) date, which must lie in the range.
     */
    private JsonObject monthlyRecap(JsonObject req) {
        JsonObject ward = ward(s(req, "studentId"));
        if (ward == null) {
            return reply("E001", "The student does not exist.");
        }
        LocalDate[] range = closedRange(req);
        if (range == null) {
            return reply("E002", "A valid start and end date are required.");
        }
        boolean assessment = isAssessment(req);
        List<String> cohort = classmates(ward);
        JsonArray response = new JsonArray();
        YearMonth firstMonth = YearMonth.from(range[0]);
        for (YearMonth month = firstMonth; !month.isAfter(YearMonth.from(range[1])); month = month.plusMonths(1)) {
            JsonArray report = new JsonArray();
            for (JsonObject subject : subjectsOf(ward)) {
                List<JsonObject> acts = dueIn(activities(ward, s(subject, "subjectId"), assessment), month, range);
                Double wardValue = wardAverage(s(ward, "userId"), acts);
                Double classValue = classAverage(cohort, acts);
                if (wardValue == null && classValue == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("subjectId", s(subject, "subjectId"));
                item.addProperty("subjectTitle", s(subject, "subjectName"));
                item.addProperty("subjectCode", s(subject, "colour"));
                item.addProperty("studentPercentage", fmt(wardValue));
                item.addProperty("classPercentage", fmt(classValue));
                report.add(item);
            }
            if (report.size() > 0) {
                JsonObject entry = new JsonObject();
                entry.addProperty("monthId", String.valueOf(monthIndex(firstMonth, month)));
                entry.add("responseReport", report);
                response.add(entry);
            }
        }
        JsonObject out = reply("S001", "Success");
        out.add("response", response);
        return out;
    }

    /** Same request as GetMonthlyRecap: "yearResponse" = months with all-subject percentages. */
    private JsonObject yearlyRecap(JsonObject req) {
        JsonObject ward = ward(s(req, "studentId"));
        if (ward == null) {
            return reply("E001", "The student does not exist.");
        }
        LocalDate[] range = closedRange(req);
        if (range == null) {
            return reply("E002", "A valid start and end date are required.");
        }
        List<JsonObject> all = activities(ward, null, isAssessment(req));
        List<String> cohort = classmates(ward);
        JsonArray response = new JsonArray();
        YearMonth firstMonth = YearMonth.from(range[0]);
        for (YearMonth month = firstMonth; !month.isAfter(YearMonth.from(range[1])); month = month.plusMonths(1)) {
            List<JsonObject> acts = dueIn(all, month, range);
            Double wardValue = wardAverage(s(ward, "userId"), acts);
            Double classValue = classAverage(cohort, acts);
            if (wardValue == null && classValue == null) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("monthId", String.valueOf(monthIndex(firstMonth, month)));
            entry.addProperty("studentPercentage", fmt(wardValue));
            entry.addProperty("classPercentage", fmt(classValue));
            response.add(entry);
        }
        JsonObject out = reply("S001", "Success");
        out.add("yearResponse", response);
        return out;
    }

    // ---------------------------------------------------------------- notifications

    /** {studentId (parent or ward id), isParent, pageSize}: "response" {} when empty. */
    private JsonObject notifications(JsonObject req) {
        String id = s(req, "studentId");
        if (parent(id) == null && ward(id) == null) {
            return reply("E001", "The user does not exist.");
        }
        LocalDate[] range = range(req);
        if (range == null) {
            return reply("E002", "The dates are not valid.");
        }
        List<JsonObject> list = rows("notifications", n -> s(n, "recipientId").equals(id)
                && inRange(day(s(n, "messageDate")), range));
        list.sort(Comparator.comparing((JsonObject n) -> s(n, "messageDate")).reversed());
        JsonObject response = new JsonObject();
        if (!list.isEmpty()) {
            int pageSize = num(s(req, "pageSize"));
            JsonArray items = new JsonArray();
            for (JsonObject n : list) {
                if (pageSize > 0 && items.size() >= pageSize) {
                    break;
                }
                JsonObject subject = first("subjects", sub -> s(sub, "subjectId").equals(s(n, "subjectId")));
                JsonObject item = new JsonObject();
                item.addProperty("messageId", s(n, "messageId"));
                item.addProperty("isAutoSubmit", s(n, "isAutoSubmit"));
                item.addProperty("subject", s(subject, "subjectName"));
                item.addProperty("subjectName", s(subject, "subjectName"));
                item.addProperty("subjectColor", s(subject, "colour"));
                item.addProperty("body", s(n, "body"));
                item.addProperty("messageDate", s(n, "messageDate"));
                item.addProperty("read", bool(n, "read") ? "True" : "False");
                item.addProperty("importance", s(n, "importance"));
                item.addProperty("notificationType", s(n, "notificationType"));
                item.addProperty("from", s(n, "from"));
                items.add(item);
            }
            response.addProperty("notificationTotalCount", String.valueOf(list.size()));
            response.addProperty("notificationUnreadCount", String.valueOf(list.stream().filter(n -> !bool(n, "read")).count()));
            response.add("statusResponse", items);
        }
        JsonObject out = reply("S001", "Success");
        out.add("response", response);
        return out;
    }

    /** {userId (parent), notificationId "id1,id2,", notificationTypes, role}. */
    private JsonObject deleteNotification(JsonObject req) {
        JsonObject parent = parent(s(req, "userId"));
        if (parent == null) {
            return reply("E001", "The user does not exist.");
        }
        Set<String> ids = Arrays.stream(s(req, "notificationId").split(",")).map(String::trim)
                .filter(x -> !x.isEmpty()).collect(Collectors.toSet());
        Set<String> visible = recipientsOf(parent);
        JsonArray all = table("notifications");
        int deleted = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject n = all.get(i).getAsJsonObject();
            if (ids.contains(s(n, "messageId")) && visible.contains(s(n, "recipientId"))) {
                all.remove(i);
                deleted++;
            }
        }
        if (deleted == 0) {
            return reply("E002", "No such notification.");
        }
        return reply("S001", deleted + " notification(s) deleted.");
    }

    /** {userId (parent), notificationId, isAuto, role, isRead "1"}. */
    private JsonObject notificationStatusUpdate(JsonObject req) {
        JsonObject parent = parent(s(req, "userId"));
        if (parent == null) {
            return reply("E001", "The user does not exist.");
        }
        Set<String> visible = recipientsOf(parent);
        JsonObject n = first("notifications", x -> s(x, "messageId").equals(s(req, "notificationId"))
                && visible.contains(s(x, "recipientId")));
        if (n == null) {
            return reply("E002", "No such notification.");
        }
        n.addProperty("read", !s(req, "isRead").equals("0"));
        return reply("S001", "Notification updated.");
    }

    /** {userId (parent or ward), isParent}: "response" [ {notificationCount, notificationUnReadCount} ]. */
    private JsonObject unreadNotificationCount(JsonObject req) {
        String id = s(req, "userId");
        if (parent(id) == null && ward(id) == null) {
            return reply("E001", "The user does not exist.");
        }
        List<JsonObject> list = rows("notifications", n -> s(n, "recipientId").equals(id));
        JsonObject counts = new JsonObject();
        counts.addProperty("notificationCount", String.valueOf(list.size()));
        counts.addProperty("notificationUnReadCount", String.valueOf(list.stream().filter(n -> !bool(n, "read")).count()));
        JsonArray response = new JsonArray();
        response.add(counts);
        JsonObject out = reply("S001", "Success");
        out.add("response", response);
        return out;
    }

    // ---------------------------------------------------------------- usage and tracking

    /** {userId, startDate, endDate, organizationId}: time spent and visits per device. */
    private JsonObject usageReport(JsonObject req) {
        String id = s(req, "userId");
        if (parent(id) == null && ward(id) == null) {
            return reply("E001", "The user does not exist.");
        }
        LocalDate[] range = range(req);
        if (range == null) {
            return reply("E002", "The dates are not valid.");
        }
        Map<String, long[]> perDevice = new LinkedHashMap<>();
        long total = 0;
        for (JsonObject record : rows("usage", u -> s(u, "userId").equals(id))) {
            LocalDateTime start = stamp(s(record, "startTime"));
            LocalDateTime end = stamp(s(record, "endTime"));
            if (start == null || end == null || !inRange(start.toLocalDate(), range)) {
                continue;
            }
            long seconds = Math.max(0, Duration.between(start, end).getSeconds());
            long[] sums = perDevice.computeIfAbsent(s(record, "deviceName"), k -> new long[2]);
            sums[0] += seconds;
            sums[1]++;
            total += seconds;
        }
        JsonArray report = new JsonArray();
        for (Map.Entry<String, long[]> device : perDevice.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("deviceName", device.getKey());
            item.addProperty("timeSpent", hms(device.getValue()[0]));
            item.addProperty("numberOfVisits", String.valueOf(device.getValue()[1]));
            report.add(item);
        }
        JsonObject response = new JsonObject();
        response.addProperty("timeSpentTotal", hms(total));
        response.add("responseReport", report);
        JsonObject out = reply("S001", "Success");
        out.add("response", response);
        return out;
    }

    /** {moduleId, pageId, userId, organizationId, startTime, endTime}: stored as a usage record. */
    private JsonObject usageTimeHistory(JsonObject req) {
        String id = s(req, "userId");
        if (parent(id) == null && ward(id) == null) {
            return reply("E001", "The user does not exist.");
        }
        LocalDateTime start = stamp(s(req, "startTime"));
        LocalDateTime end = stamp(s(req, "endTime"));
        if (start == null || end == null || end.isBefore(start)) {
            return reply("E002", "startTime and endTime must be yyyy-MM-dd HH:mm:ss, the end not before the start.");
        }
        JsonObject record = new JsonObject();
        record.addProperty("userId", id);
        record.addProperty("deviceName", "Parent mobile app");
        record.addProperty("startTime", s(req, "startTime"));
        record.addProperty("endTime", s(req, "endTime"));
        record.addProperty("moduleId", s(req, "moduleId"));
        record.addProperty("pageId", s(req, "pageId"));
        record.addProperty("organizationId", s(req, "organizationId"));
        table("usage").add(record);
        return reply("S001", "Usage time saved.");
    }

    /** {roleType}: "moduleResponse" [ {Id, name, parentId} ]. */
    private JsonObject modules(JsonObject req) {
        String role = s(req, "roleType");
        JsonArray list = new JsonArray();
        for (JsonObject module : rows("modules", m -> s(m, "roleType").equalsIgnoreCase(role))) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", s(module, "Id"));
            item.addProperty("name", s(module, "name"));
            item.addProperty("parentId", s(module, "parentId"));
            list.add(item);
        }
        if (list.size() == 0) {
            return reply("E001", "No modules for role '" + role + "'.");
        }
        JsonObject out = reply("S001", "Success");
        out.add("moduleResponse", list);
        return out;
    }

    // ---------------------------------------------------------------- shared computations

    private JsonObject subjectPerformance(JsonObject subject, JsonObject ward, List<String> cohort, List<JsonObject> acts) {
        JsonObject item = new JsonObject();
        item.addProperty("subjectId", s(subject, "subjectId"));
        item.addProperty("subjectOrder", s(subject, "subjectOrder"));
        item.addProperty("subjectName", s(subject, "subjectName"));
        item.addProperty("subjectCode", s(subject, "colour"));
        item.addProperty("studentAverage", fmt(wardAverage(s(ward, "userId"), acts)));
        item.addProperty("classAverage", fmt(classAverage(cohort, acts)));
        return item;
    }

    /** The ward's class activities, of one subject (null = all) and of one kind (assessment or not). */
    private List<JsonObject> activities(JsonObject ward, String subjectId, boolean assessment) {
        return rows("activities", a -> s(a, "planClassId").equals(s(ward, "planClassId"))
                && (subjectId == null || s(a, "subjectId").equals(subjectId))
                && bool(a, "isAssessment") == assessment);
    }

    /** Mean percentage (obtained / total * 100) of the ward's completed, marked results. */
    private Double wardAverage(String studentId, List<JsonObject> acts) {
        return classAverage(List.of(studentId), acts);
    }

    /** Mean percentage over every completed, marked result of the given students. */
    private Double classAverage(List<String> studentIds, List<JsonObject> acts) {
        List<Double> values = new ArrayList<>();
        for (JsonObject activity : acts) {
            for (String studentId : studentIds) {
                Double value = percentage(activity, result(activity, studentId));
                if (value != null) {
                    values.add(value);
                }
            }
        }
        return mean(values);
    }

    private static Double percentage(JsonObject activity, JsonObject result) {
        if (!status(result).equals("1")) {
            return null;
        }
        try {
            double total = Double.parseDouble(s(activity, "totalMarks"));
            double obtained = Double.parseDouble(s(result, "obtainedMarks"));
            return total > 0 ? obtained * 100 / total : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject result(JsonObject activity, String studentId) {
        return first("results", r -> s(r, "activityId").equals(s(activity, "activityId"))
                && s(r, "studentId").equals(studentId));
    }

    /** "1" completed, "2" pending, "3" overdue, "4" not started (also when there is no result). */
    private static String status(JsonObject result) {
        String status = s(result, "status");
        return status.isEmpty() ? "4" : status;
    }

    private List<JsonObject> subjectsOf(JsonObject ward) {
        JsonObject cls = classOf(ward);
        List<JsonObject> list = rows("subjects", sub -> contains(cls, "subjectIds", s(sub, "subjectId")));
        list.sort(Comparator.comparingInt(sub -> num(s(sub, "subjectOrder"))));
        return list;
    }

    private List<String> classmates(JsonObject ward) {
        return rows("wards", w -> s(w, "planClassId").equals(s(ward, "planClassId"))).stream()
                .map(w -> s(w, "userId")).collect(Collectors.toList());
    }

    private JsonObject classOf(JsonObject ward) {
        return first("classes", c -> s(c, "planClassId").equals(s(ward, "planClassId")));
    }

    /** The parent's own id and those of the parent's wards. */
    private Set<String> recipientsOf(JsonObject parent) {
        Set<String> ids = new HashSet<>();
        ids.add(s(parent, "userId"));
        rows("wards", w -> s(w, "parentId").equals(s(parent, "userId"))).forEach(w -> ids.add(s(w, "userId")));
        return ids;
    }

    private static List<JsonObject> dueIn(List<JsonObject> acts, YearMonth month, LocalDate[] range) {
        return acts.stream().filter(a -> {
            LocalDate due = day(s(a, "endDate"));
            return due != null && YearMonth.from(due).equals(month) && inRange(due, range);
        }).collect(Collectors.toList());
    }

    private static int monthIndex(YearMonth first, YearMonth month) {
        return (month.getYear() - first.getYear()) * 12 + month.getMonthValue() - first.getMonthValue() + 1;
    }

    private static boolean isAssessment(JsonObject req) {
        return s(req, "isAssessment").equals("1");
    }

    // ---------------------------------------------------------------- dates and numbers

    /**
     * The request's startDate/endDate as days ([from, to], either null when empty); null when a
     * date is not "yyyy-M-d" (optionally followed by a time) or "d MMM yyyy".
     */
    private static LocalDate[] range(JsonObject req) {
        try {
            return new LocalDate[]{parseDay(s(req, "startDate")), parseDay(s(req, "endDate"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The request's range when both dates are given and the end is not before the start; else null. */
    private static LocalDate[] closedRange(JsonObject req) {
        LocalDate[] range = range(req);
        return range == null || range[0] == null || range[1] == null || range[1].isBefore(range[0]) ? null : range;
    }

    private static LocalDate parseDay(String text) {
        String t = text.trim();
        if (t.isEmpty()) {
            return null;
        }
        Matcher m = DAY.matcher(t);
        if (m.find()) {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        return LocalDate.parse(t, DISPLAY_DAY);
    }

    private static LocalDate day(String text) {
        try {
            return parseDay(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static LocalDateTime stamp(String text) {
        Matcher m = STAMP.matcher(text.trim());
        if (!m.find()) {
            return null;
        }
        try {
            return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean inRange(LocalDate d, LocalDate[] range) {
        return d != null && (range[0] == null || !d.isBefore(range[0])) && (range[1] == null || !d.isAfter(range[1]));
    }

    /** The activity's start..end span overlaps the range. */
    private static boolean overlaps(JsonObject activity, LocalDate[] range) {
        LocalDate start = day(s(activity, "startDate"));
        LocalDate end = day(s(activity, "endDate"));
        return start != null && end != null
                && (range[1] == null || !start.isAfter(range[1])) && (range[0] == null || !end.isBefore(range[0]));
    }

    private static String hms(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static Double mean(List<Double> values) {
        return values.isEmpty() ? null : values.stream().mapToDouble(Double::doubleValue).average().getAsDouble();
    }

    /** At most two decimals ("66.67", "85"); "" when there is no value. */
    private static String fmt(Double value) {
        return value == null ? "" : new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    private static int num(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- data access

    /** A table of the in-memory data (e.g. "usage", "wards"), for tests to read or change. */
    public JsonArray table(String name) {
        if (!db.has(name) || !db.get(name).isJsonArray()) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** A copy of a table, taken between two requests (for tests that poll while the app calls). */
    public synchronized JsonArray snapshot(String name) {
        return table(name).deepCopy();
    }

    private List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (e.isJsonObject() && filter.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject first(String table, Predicate<JsonObject> filter) {
        List<JsonObject> list = rows(table, filter);
        return list.isEmpty() ? null : list.get(0);
    }

    private JsonObject parent(String userId) {
        return userId.isEmpty() ? null : first("parents", p -> s(p, "userId").equals(userId));
    }

    private JsonObject ward(String userId) {
        return userId.isEmpty() ? null : first("wards", w -> s(w, "userId").equals(userId));
    }

    /** A value as text: "" when missing or null, numbers and booleans as written. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        String v = s(o, key);
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    private static boolean contains(JsonObject o, String arrayKey, String value) {
        JsonElement e = o == null ? null : o.get(arrayKey);
        return e != null && e.isJsonArray() && e.getAsJsonArray().contains(new JsonPrimitive(value));
    }

    private static String enc(String value) {
        return CryptoUtils.encrypt(value);
    }

    private static JsonObject reply(String code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("statusCode", code);
        out.addProperty("statusMessage", message);
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "application/json", json(reply("E000", "Use POST.")));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (name.equals("ImageUpload")) {
                send(ex, 200, "application/json", json(imageUpload(ex.getRequestHeaders().getFirst("Content-Type"), body)));
                return;
            }
            Function<JsonObject, JsonObject> handler = api.get(name);
            if (handler == null) {
                send(ex, 404, "application/json", json(reply("E000", "Unknown endpoint " + name + ".")));
                return;
            }
            JsonObject req = null;
            try {
                JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                req = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (JsonParseException e) {
                req = null;
            }
            if (req == null) {
                send(ex, 400, "application/json", json(reply("E000", "The body must be a JSON object.")));
                return;
            }
            JsonObject out;
            synchronized (this) { // one request at a time, so that tests can read the tables meanwhile
                out = handler.apply(req);
            }
            send(ex, 200, "application/json", json(out));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", json(reply("E000", "Server error: " + e)));
        } finally {
            ex.close();
        }
    }

    private void servePhoto(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/RootRepository/".length()),
                    StandardCharsets.UTF_8).replace('\\', '/');
            byte[] bytes = repository.get(path);
            if (!"GET".equalsIgnoreCase(ex.getRequestMethod()) || bytes == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String lower = path.toLowerCase(Locale.ROOT);
            String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                    : lower.endsWith(".webp") ? "image/webp" : lower.matches(".*\\.jpe?g$") ? "image/jpeg"
                    : "application/octet-stream";
            send(ex, 200, type, bytes);
        } finally {
            ex.close();
        }
    }

    private void servePage(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String title = null;
            String text = "";
            for (String page : PAGES) {
                if (path.equals(page) || path.equals(page + "/")) {
                    title = Character.toUpperCase(page.charAt(1)) + page.substring(2);
                    text = "This is the local stand-in " + page.substring(1) + " page.";
                }
            }
            if (path.equals("/cdn") || path.startsWith("/cdn/")) {
                String query = ex.getRequestURI().getQuery();
                title = "Learning content";
                text = "Local stand-in content page" + (query == null ? "." : " for " + escape(query) + ".")
                        + " <a href=\"advantage_return_url\">Back to the app</a>";
            }
            if (title == null || !"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                    + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("application/json") ? "application/json; charset=utf-8" : type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Splits a multipart/form-data body into named parts (bytes) and file names. */
    private static boolean parseMultipart(String contentType, byte[] body, Map<String, byte[]> parts, Map<String, String> fileNames) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            return false;
        }
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return false;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), content);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (fileName.find()) {
                    fileNames.put(name.group(1), fileName.group(1));
                }
            }
            pos = next;
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A tiny PNG for each photo or logo path named in the data, coloured from the path. */
    private void seedPhotos() {
        List<String> paths = new ArrayList<>();
        rows("parents", p -> true).forEach(p -> {
            paths.add(s(p, "photo"));
            paths.add(s(p, "organizationLogo"));
        });
        rows("wards", w -> true).forEach(w -> paths.add(s(w, "photo")));
        for (String path : paths) {
            if (path.isEmpty() || repository.containsKey(path)) {
                continue;
            }
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(path.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 16, 16);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            repository.put(path, out.toByteArray());
        }
    }
}
