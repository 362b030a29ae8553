// A stand-in for the clinic's web API, for tests and local runs. Loopback only; state in memory.
package webapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves http://127.0.0.1:PORT/api/... in the shapes the app's callers read. Users, question
 * types, titles, representatives and witnesses come from stubs/webapi/data.json; everything else
 * is created through the app's own calls.
 */
public class WebApiStandIn implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String[] PATIENT_KEYS = {"patientFirstName", "patientLastName", "patientDOB",
            "patientEmail", "patientZipPostal", "patientAddress", "patientPhone", "titleOfCourtesyId"};

    private final JsonObject data;
    private final List<JsonObject> surveys = new ArrayList<>(), questions = new ArrayList<>(),
            patients = new ArrayList<>(), answerSets = new ArrayList<>(), designs = new ArrayList<>(),
            consents = new ArrayList<>();
    private int nextId = 1;

    private WebApiStandIn(JsonObject data) {
        this.data = data;
    }

    /** Starts the stand-in on 127.0.0.1:port, reading stubs/webapi/data.json below the working directory. */
    public static HttpServer start(int port) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/webapi/data.json"))).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", new WebApiStandIn(data));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Web API stand-in on http://127.0.0.1:" + port + "/api/");
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] raw = ex.getRequestURI().getRawPath().substring("/api/".length()).split("/", -1);
        String[] seg = new String[Math.max(raw.length, 11)];
        for (int i = 0; i < seg.length; i++) {
            seg[i] = i < raw.length ? URLDecoder.decode(raw[i].replace("+", "%2B"), StandardCharsets.UTF_8) : "";
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String answer;
        try {
            answer = route(seg, ex.getRequestURI().getRawQuery(), body);
        } catch (Fail f) {
            code = f.code;
            answer = f.getMessage();
        } catch (RuntimeException e) {
            code = 400;
            answer = "Bad request: " + e;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (seg[0].equals("surveyReports") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String route(String[] seg, String query, String body) {
        switch (seg[0]) {
            case "login": {
                JsonObject user = userByName(seg[1]);
                boolean ok = user != null && str(user, "PASSWORD").equals(seg[2]);
                JsonObject o = new JsonObject();
                o.addProperty("STATUS", ok ? "1" : "0");
                o.addProperty("MESSAGE", ok ? "Login successful" : "Invalid username or password");
                o.addProperty("USER_ID", ok ? str(user, "USER_ID") : null);
                return GSON.toJson(o);
            }
            case "userValidate": {
                JsonObject user = userByName(seg[1]);
                JsonObject o = new JsonObject();
                if (user != null && str(user, "PASSWORD").equals(seg[2])) {
                    o.addProperty("AUTHENTICATION_TOKEN", str(user, "TOKEN"));
                }
                return GSON.toJson(o);
            }
            case "validatePin": {
                JsonObject user = user(seg[1]);
                return user != null && str(user, "USERNAME").equalsIgnoreCase(seg[2]) && pinOk(user, seg[3]) ? "1" : "0";
            }
            case "getAllForms": {
                JsonArray a = new JsonArray();
                for (JsonObject s : surveys) {
                    if (!seg[1].equals(str(s, "CREATED_BY"))) continue;
                    JsonObject o = s.deepCopy();
                    int feedback = setsOf(str(s, "SURVEY_ID")).size();
                    o.addProperty("QUESTION_COUNT", questionsOf(str(s, "SURVEY_ID")).size());
                    o.addProperty("SURVEY_FEEDBACK_COUNT", feedback);
                    o.addProperty("FEEDBACK_COLLECTED", feedback > 0);
                    o.addProperty("IS_DEFAULT", false);
                    a.add(o);
                }
                return GSON.toJson(a);
            }
            case "insertUpdateSurveyDesign": {
                JsonObject form = form(body);
                int id = Integer.parseInt(str(form, "SURVEY_ID").trim());
                JsonObject s = id == 0 ? null : find(surveys, "SURVEY_ID", "" + id);
                if (id == 0) {
                    s = new JsonObject();
                    id = nextId++;
                    s.addProperty("SURVEY_ID", id);
                    s.addProperty("PAGE_ID", id);
                    s.addProperty("CREATED_BY", str(form, "CREATED_BY"));
                    surveys.add(s);
                } else if (s == null) {
                    return "0";
                }
                form.remove("SURVEY_ID");
                form.remove("CREATED_BY");
                for (Map.Entry<String, JsonElement> e : form.entrySet()) s.add(e.getKey(), e.getValue());
                return "" + id;
            }
            case "deleteSurvey": {
                JsonObject s = find(surveys, "SURVEY_ID", seg[1]);
                if (!owned(s, seg[2])) return "false";
                surveys.remove(s);
                questions.removeIf(q -> seg[1].equals(str(q, "SURVEY_ID")));
                answerSets.removeIf(a -> seg[1].equals(str(a, "SURVEY_ID")));
                return "true";
            }
            case "getSurveyQuestions": {
                JsonObject s = find(surveys, "SURVEY_ID", seg[1]);
                JsonArray a = new JsonArray();
                if (s == null) return "[]";
                for (JsonObject q : questionsOf(seg[1])) {
                    JsonObject o = new JsonObject();
                    o.add("PAGE_ID", s.get("PAGE_ID"));
                    o.add("SURVEY_ID", s.get("SURVEY_ID"));
                    o.add("SORT_ORDER", q.get("SORT_ORDER"));
                    o.add("QUESTION_ID", q.get("QUESTION_ID"));
                    o.add("QUESTION_TYPE_ID", q.get("QUESTION_TYPE_ID"));
                    o.addProperty("QUESTION_TYPE_TITLE", str(type(str(q, "QUESTION_TYPE_ID")), "NAME"));
                    o.addProperty("QUESTION_TITLE", str(q, "NAME"));
                    o.addProperty("QUESTION_TYPE_FORMAT", str(q, "QUESTION_TYPE_FORMAT"));
                    o.addProperty("QUESTION_TYPE_CHOICES", str(q, "QUESTION_TYPE_CHOICES"));
                    o.addProperty("QUESTION_DESCRIPTION", str(q, "DESCRIPTION"));
                    a.add(o);
                }
                if (a.size() == 0) {
                    JsonObject o = new JsonObject();
                    o.add("PAGE_ID", s.get("PAGE_ID"));
                    o.add("SURVEY_ID", s.get("SURVEY_ID"));
                    o.add("QUESTION_ID", JsonNull.INSTANCE);
                    a.add(o);
                }
                return GSON.toJson(a);
            }
            case "insertUpdateSurveyQuestion": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                JsonObject page = in.getAsJsonObject("Page"), qin = in.getAsJsonObject("Question");
                String surveyId = str(page, "SURVEY_ID");
                int id = Integer.parseInt(str(qin, "QUESTION_ID"));
                if (find(surveys, "SURVEY_ID", surveyId) == null || type(str(qin, "QUESTION_TYPE_ID")) == null) return "0";
                JsonObject q = id == 0 ? null : find(questions, "QUESTION_ID", "" + id);
                if (id == 0) {
                    q = new JsonObject();
                    id = nextId++;
                    q.addProperty("QUESTION_ID", id);
                    q.addProperty("SURVEY_ID", Integer.parseInt(surveyId.trim()));
                    q.addProperty("SORT_ORDER", questionsOf(surveyId).size() + 1);
                    questions.add(q);
                } else if (q == null) {
                    return "0";
                }
                for (String k : new String[]{"NAME", "QUESTION_TYPE_ID", "DESCRIPTION", "QUESTION_TYPE_FORMAT", "QUESTION_TYPE_CHOICES"}) {
                    q.add(k, qin.has(k) ? qin.get(k) : JsonNull.INSTANCE);
                }
                return "" + id;
            }
            case "deleteSurveyQuestion": {
                JsonObject q = find(questions, "QUESTION_ID", seg[1]);
                if (q == null || !owned(find(surveys, "SURVEY_ID", str(q, "SURVEY_ID")), seg[2])) return "false";
                questions.remove(q);
                return "true";
            }
            case "questionTypes":
                return GSON.toJson(data.get("questionTypes"));
            case "getSurveyFeedback":
                return GSON.toJson(feedback(seg[1], seg[2], seg[3]));
            case "insertSurvey": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                String surveyId = str(in, "surveyId");
                if (find(surveys, "SURVEY_ID", surveyId) == null) throw new Fail(404, "No such survey");
                JsonObject p = patient(str(in, "patientId"), in);
                JsonObject set = "0".equals(str(in, "patientId")) ? null : lastSet(str(p, "PATIENT_ID"), surveyId);
                if (set == null) {
                    set = new JsonObject();
                    set.addProperty("SURVEY_FEEDBACK_MASTER_ID", nextId++);
                    set.add("PATIENT_ID", p.get("PATIENT_ID"));
                    set.addProperty("SURVEY_ID", surveyId);
                    answerSets.add(set);
                }
                set.add("questionList", in.has("questionList") ? in.get("questionList") : new JsonArray());
                return "Medical form submitted successfully";
            }
            case "searchUser": {
                JsonArray a = new JsonArray();
                JsonObject user = user(seg[1]);
                if (user == null || !pinOk(user, seg[3])) return "[]";
                for (JsonObject p : patients) {
                    JsonObject set = lastSet(str(p, "PATIENT_ID"), seg[2]);
                    boolean match = set != null;
                    for (int i = 0; i < 7 && match; i++) {
                        String v = str(p, PATIENT_KEYS[i]);
                        match = seg[4 + i].equals("null") || v != null && v.toLowerCase().startsWith(seg[4 + i].toLowerCase());
                    }
                    if (!match) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("PATIENT_FIRST_NAME", str(p, "patientFirstName"));
                    o.addProperty("PATIENT_LAST_NAME", str(p, "patientLastName"));
                    o.addProperty("PATIENT_ZIP_POSTAL", str(p, "patientZipPostal"));
                    o.addProperty("PATIENT_FULL_ADDRESS", str(p, "patientAddress"));
                    o.addProperty("PATIENT_DATE_OF_BIRTH", str(p, "patientDOB"));
                    o.add("PATIENT_ID", p.get("PATIENT_ID"));
                    o.add("LAST_SURVEY_FEEDBACK_MASTER_ID", set.get("SURVEY_FEEDBACK_MASTER_ID"));
                    a.add(o);
                }
                return GSON.toJson(a);
            }
            case "searchEmailAddress": {
                for (JsonObject p : patients) {
                    if (seg[1].equalsIgnoreCase(str(p, "patientEmail"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("EMAIL", str(p, "patientEmail"));
                        return GSON.toJson(o);
                    }
                }
                return "null";
            }
            case "titleOfCourtesy":
                return GSON.toJson(data.get("titles"));
            case "userRepresentative":
            case "userWitnesses": {
                JsonObject user = user(seg[1]);
                String key = seg[0].equals("userWitnesses") ? "WITNESSES" : "REPRESENTATIVES";
                return user == null ? "[]" : GSON.toJson(user.get(key));
            }
            case "getAllConsentForms": {
                JsonArray a = new JsonArray();
                JsonObject user = user(seg[1]);
                for (JsonObject d : designs) {
                    if (user == null || !seg[1].equals(str(d, "CREATED_BY"))) continue;
                    JsonObject o = d.deepCopy();
                    o.addProperty("REQUESTER_FNAME", str(user, "FNAME"));
                    o.addProperty("REQUESTER_LNAME", str(user, "LNAME"));
                    o.addProperty("REQUESTER_EMAIL", str(user, "EMAIL"));
                    o.add("ENABLE_WITNESS_1_SIGNATURE", d.get("ENABLE_WITNESSES_SIGNATURE"));
                    a.add(o);
                }
                if (a.size() == 0) {
                    JsonObject o = new JsonObject();
                    o.add("CONSENT_FORM_ID", JsonNull.INSTANCE);
                    a.add(o);
                }
                return GSON.toJson(a);
            }
            case "getConsentDesign": {
                JsonObject d = find(designs, "CONSENT_FORM_ID", seg[1]);
                return d == null ? "null" : GSON.toJson(d);
            }
            case "insertUpdateConsentDesign": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                int id = Integer.parseInt(str(in, "CONSENT_FORM_ID").trim());
                JsonObject d = id == 0 ? null : find(designs, "CONSENT_FORM_ID", "" + id);
                if (id == 0) {
                    d = new JsonObject();
                    id = nextId++;
                    d.addProperty("CONSENT_FORM_ID", id);
                    d.add("CREATED_BY", in.get("CREATED_BY"));
                    d.add("CONSENT_HTML", JsonNull.INSTANCE);
                    designs.add(d);
                } else if (d == null) {
                    return "0";
                }
                in.remove("CONSENT_FORM_ID");
                in.remove("CREATED_BY");
                for (Map.Entry<String, JsonElement> e : in.entrySet()) d.add(e.getKey(), e.getValue());
                return "" + id;
            }
            case "deleteConsentDesign": {
                JsonObject d = find(designs, "CONSENT_FORM_ID", seg[1]);
                if (!owned(d, seg[2])) return "false";
                designs.remove(d);
                consents.removeIf(c -> seg[1].equals(str(c, "consentFormId")));
                return "true";
            }
            case "insertConsentFeedback": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                if (find(designs, "CONSENT_FORM_ID", str(in, "consentFormId")) == null) return "false";
                JsonObject c = find(consents, "CONSENT_FORM_SIGNED_ID", str(in, "consentFormSignedId"));
                if (c == null && !"0".equals(str(in, "consentFormSignedId"))) return "false";
                JsonObject p = patient(c == null ? "0" : str(c, "PATIENT_ID"), in);
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("CONSENT_FORM_SIGNED_ID", nextId++);
                    c.add("PATIENT_ID", p.get("PATIENT_ID"));
                    consents.add(c);
                }
                in.remove("consentFormSignedId");
                for (Map.Entry<String, JsonElement> e : in.entrySet()) c.add(e.getKey(), e.getValue());
                return "true";
            }
            case "getAllSavedConsentForms":
                return GSON.toJson(savedConsents(seg[1], Boolean.parseBoolean(seg[2])));
            case "surveyReports":
                return report(query);
            default:
                throw new Fail(404, "Unknown address");
        }
    }

    /** One row per question; patient "0" gives the blank form, otherwise that patient's answers. */
    private JsonArray feedback(String patientId, String surveyId, String setId) {
        JsonArray a = new JsonArray();
        JsonObject s = find(surveys, "SURVEY_ID", surveyId), p = null, set = null;
        if (!patientId.equals("0")) {
            p = find(patients, "PATIENT_ID", patientId);
            set = setId.equals("0") ? lastSet(patientId, surveyId) : find(answerSets, "SURVEY_FEEDBACK_MASTER_ID", setId);
            if (p == null) return a;
        }
        if (s == null) return a;
        for (JsonObject q : questionsOf(surveyId)) {
            JsonObject o = new JsonObject();
            o.addProperty("SURVEY_NAME", str(s, "NAME"));
            o.add("PAGE_ID", s.get("PAGE_ID"));
            o.add("SURVEY_ID", s.get("SURVEY_ID"));
            o.addProperty("SURVEY_RESPONSE_COLLECTION_EMAIL_ID", str(s, "COLLECTED_RESPONSES_EMAIL"));
            o.addProperty("IS_ENABLE_CUSTOMER_SIGNATURE", Boolean.parseBoolean(str(s, "ENABLE_CUSTOMER_SIGNATURE")));
            o.addProperty("IS_ENABLE_REPRESENTATIVE_SIGNATURE", Boolean.parseBoolean(str(s, "ENABLE_REPRESENTATIVE_SIGNATURE")));
            o.addProperty("FEEDBACK_PROVIDED_BY_USER_ID", str(s, "CREATED_BY"));
            o.add("QUESTION_ID", q.get("QUESTION_ID"));
            o.addProperty("QUESTION_LABEL", str(q, "NAME"));
            o.add("QUESTION_TYPE_ID", q.get("QUESTION_TYPE_ID"));
            o.addProperty("QUESTION_TYPE_FORMAT", str(q, "QUESTION_TYPE_FORMAT"));
            o.addProperty("QUESTION_TYPE_NAME", str(type(str(q, "QUESTION_TYPE_ID")), "NAME"));
            o.addProperty("QUESTION_TYPE_CHOICES", str(q, "QUESTION_TYPE_CHOICES"));
            JsonObject reply = reply(set, str(q, "QUESTION_ID"));
            o.addProperty("REPLY_TEXT_ANSWER", answer(reply, "Reply_Text_Answer"));
            o.addProperty("REPLY_CHOICES_SELECTION", answer(reply, "Reply_Choices_Selection"));
            if (p != null) {
                o.addProperty("PATIENT_FIRST_NAME", str(p, "patientFirstName"));
                o.addProperty("PATEINT_LAST_NAME", str(p, "patientLastName"));
                o.addProperty("PATIENT_PHONE", str(p, "patientPhone"));
                o.addProperty("PATIENT_ZIP_POSTAL", str(p, "patientZipPostal"));
                o.addProperty("PATIENT_DOB", str(p, "patientDOB"));
                o.addProperty("TITLE_OF_COURTESY_ID", str(p, "titleOfCourtesyId"));
                o.addProperty("PATIENT_ADDRESS", str(p, "patientAddress"));
                o.addProperty("PATIENT_EMAIL", str(p, "patientEmail"));
            }
            a.add(o);
        }
        return a;
    }

    private JsonArray savedConsents(String userId, boolean signed) {
        JsonArray a = new JsonArray();
        JsonObject user = user(userId);
        for (JsonObject c : consents) {
            JsonObject d = find(designs, "CONSENT_FORM_ID", str(c, "consentFormId"));
            JsonObject p = find(patients, "PATIENT_ID", str(c, "PATIENT_ID"));
            if (user == null || d == null || !userId.equals(str(c, "consentRequesterId"))
                    || Boolean.parseBoolean(str(c, "isPending")) == signed) continue;
            String text = str(d, "CONSENT_TEXT") == null ? "" : str(d, "CONSENT_TEXT");
            String title = str(p, "titleOfCourtesyId");
            String dob = str(p, "patientDOB");
            JsonObject o = new JsonObject();
            o.add("CONSENT_FORM_ID", d.get("CONSENT_FORM_ID"));
            o.addProperty("CONSENT_FORM_NAME", str(d, "FORM_NAME"));
            o.addProperty("CONSENT_TEXT", text);
            o.addProperty("AGREEMENT_TEXT", str(d, "AGREEMENT_TEXT"));
            o.addProperty("REQUESTER_TERM", str(d, "REQUESTER_TERM"));
            o.addProperty("PROVIDER_TERM", str(d, "PROVIDER_TERM"));
            o.addProperty("CONSENT_TEXT_SHORT_STRING", text.substring(0, Math.min(50, text.length())));
            o.addProperty("CONSENT_REQUESTER_ID", userId);
            o.addProperty("CONSENT_REQUESTER_USER_NAME", str(user, "USERNAME"));
            o.addProperty("CONSENT_REQUESTER_FNAME", str(user, "FNAME"));
            o.addProperty("CONSENT_REQUESTER_LNAME", str(user, "LNAME"));
            o.addProperty("CONSENT_REQUESTER_EMAIL", str(user, "EMAIL"));
            o.add("CONSENT_PROVIDER_ID", p.get("PATIENT_ID"));
            o.addProperty("CONSENT_PROVIDER_USER_NAME", str(p, "patientEmail"));
            o.addProperty("CONSENT_PROVIDER_FNAME", str(p, "patientFirstName"));
            o.addProperty("CONSENT_PROVIDER_LNAME", str(p, "patientLastName"));
            o.addProperty("CONSENT_PROVIDER_EMAIL", str(p, "patientEmail"));
            o.addProperty("CONSENT_PROVIDER_DOB", dob == null ? null : dob.replace('-', '/'));
            o.addProperty("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID", title != null && title.matches("\\d+") ? title : null);
            o.addProperty("CONSENT_PROVIDER_PRIMARY_PHONE", str(p, "patientPhone"));
            o.addProperty("CONSENT_PROVIDER_ADDRESS", str(p, "patientAddress"));
            o.addProperty("CONSENT_PROVIDER_ZIP_POSTAL", str(p, "patientZipPostal"));
            o.add("CONSENT_FORM_SIGNED_ID", c.get("CONSENT_FORM_SIGNED_ID"));
            o.addProperty("AGREEMENT_SIGNED_ON_MACHINE_IP", str(c, "replyComputerIp"));
            o.addProperty("IS_ACTIVE", true);
            o.add("ENABLE_WITNESS_1_SIGNATURE", d.get("ENABLE_WITNESSES_SIGNATURE"));
            o.add("ENABLE_WITNESS_2_SIGNATURE", d.get("ENABLE_WITNESS_2_SIGNATURE"));
            o.addProperty("REPRESENTATIVE_NAME", str(c, "representativeName"));
            o.addProperty("WITNESS_1_NAME", str(c, "witness1Name"));
            o.addProperty("WITNESS_2_NAME", str(c, "witness2Name"));
            a.add(o);
        }
        return a;
    }

    /** HTML page: each question of the survey with how often each answer was given. */
    private String report(String query) {
        Map<String, String> q = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject user = user(q.getOrDefault("userId", ""));
        if (user == null || !str(user, "TOKEN").equals(q.get("token"))) throw new Fail(403, "Invalid token");
        String surveyId = q.getOrDefault("id", "");
        JsonObject s = find(surveys, "SURVEY_ID", surveyId);
        if (s == null) throw new Fail(404, "No such survey");
        List<JsonObject> sets = setsOf(surveyId);
        StringBuilder html = new StringBuilder("<html><body><h2>" + esc(str(s, "NAME")) + "</h2><p>Responses: " + sets.size() + "</p>");
        for (JsonObject question : questionsOf(surveyId)) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            String choices = str(question, "QUESTION_TYPE_CHOICES");
            for (String c : (choices == null ? "" : choices).split("[\r\n,]+")) {
                if (!c.isBlank()) counts.put(c.trim(), 0);
            }
            for (JsonObject set : sets) {
                JsonObject reply = reply(set, str(question, "QUESTION_ID"));
                String selection = answer(reply, "Reply_Choices_Selection"), text = answer(reply, "Reply_Text_Answer");
                for (String c : (selection == null ? "" : selection).split("[\r\n,]+")) {
                    if (!c.isBlank()) counts.merge(c.trim(), 1, Integer::sum);
                }
                if (text != null && !text.isBlank()) counts.merge(text.trim(), 1, Integer::sum);
            }
            html.append("<h3>").append(esc(str(question, "NAME"))).append("</h3><table border=\"1\">");
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                html.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(e.getValue()).append("</td></tr>");
            }
            html.append("</table>");
        }
        return html.append("</body></html>").toString();
    }

    /** Patient "0" makes a new patient; otherwise updates that patient. Copies the patient fields of in. */
    private JsonObject patient(String patientId, JsonObject in) {
        JsonObject p = find(patients, "PATIENT_ID", patientId);
        if (p == null) {
            if (!"0".equals(patientId)) throw new Fail(404, "No such patient");
            p = new JsonObject();
            p.addProperty("PATIENT_ID", nextId++);
            patients.add(p);
        }
        for (String k : PATIENT_KEYS) p.add(k, in.has(k) ? in.get(k) : JsonNull.INSTANCE);
        return p;
    }

    private List<JsonObject> questionsOf(String surveyId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : questions) if (surveyId.equals(str(q, "SURVEY_ID"))) list.add(q);
        return list;
    }

    private List<JsonObject> setsOf(String surveyId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : answerSets) if (surveyId.equals(str(a, "SURVEY_ID"))) list.add(a);
        return list;
    }

    private JsonObject lastSet(String patientId, String surveyId) {
        JsonObject last = null;
        for (JsonObject a : setsOf(surveyId)) if (patientId.equals(str(a, "PATIENT_ID"))) last = a;
        return last;
    }

    private static JsonObject reply(JsonObject set, String questionId) {
        if (set == null) return null;
        for (JsonElement e : set.getAsJsonArray("questionList")) {
            if (questionId.equals(str(e.getAsJsonObject(), "Question_ID"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The stored reply, or null when none was given (the app sends absent keys or the text "null"). */
    private static String answer(JsonObject reply, String key) {
        String v = str(reply, key);
        return "null".equals(v) ? null : v;
    }

    private JsonObject user(String id) {
        return find(list("users"), "USER_ID", id);
    }

    private JsonObject userByName(String name) {
        return find(list("users"), "USERNAME", name);
    }

    private JsonObject type(String typeId) {
        return find(list("questionTypes"), "TYPE_ID", typeId);
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private static boolean pinOk(JsonObject user, String pin) {
        return str(user, "PIN").equals(pin);
    }

    /** A record may be deleted by its creator; a call without a user id is not checked. */
    private static boolean owned(JsonObject record, String userId) {
        return record != null && (userId.isEmpty() || userId.equals(str(record, "CREATED_BY")));
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (value != null && value.equals(str(o, key))) return o;
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject form(String body) {
        JsonObject o = new JsonObject();
        Charset latin1 = StandardCharsets.ISO_8859_1;
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            o.addProperty(URLDecoder.decode(kv[0], latin1), kv.length > 1 ? URLDecoder.decode(kv[1], latin1) : "");
        }
        return o;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
