/*
 * Wraps each server call the app makes in one blocking HttpURLConnection request. Each call builds
 * its URL from urlBase, sets the shared timeouts and headers, writes a JSON body from its matching
 * getContentString helper, and then turns the status and body into a result. init must run first,
 * because the authenticated calls read their Bearer value from the DataManager it supplies; login
 * and refresh also store new tokens there. Most calls report through a HashMap keyed Correcte,
 * Error or ErrorCode, while the point and trophy calls return the parsed object or null. getMyUser
 * also rebuilds each child's trophies and points from one reply and saves profile images in
 * app-private storage.
 */
package com.brilazo.webservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilazo.pack.Child;
import com.brilazo.pack.Points;
import com.brilazo.pack.Token;
import com.brilazo.pack.Trophies;
import com.brilazo.pack.User;
import com.brilazo.pack.UserCP;
import com.brilazo.puleva_libro2.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Every method here blocks on network or file I/O, so callers have to run them off Android's main
 * thread, where the platform throws NetworkOnMainThreadException on socket use. No method holds a
 * lock, and the fields below are plain references that every call reads as they stand at that
 * moment.
 */
public class WebServiceController {
    /**
     * Assigned only by init. Before that it is null, so any getToken lookup throws
     * NullPointerException, which most methods turn into their failure value (false, null or
     * ErrorCode). registerTask, loginTask's request, promocion and valorateTask build their
     * requests without reading it.
     */
    DataManager dataManager;
    /**
     * Gives access to the private storage directory, the shared preferences reached through
     * getAppUtils, and the DataManager; only getMyUser and the image save path use it directly
     * after init.
     */
    MainActivity mainActivity;
    /**
     * Base for every API path. Paths are joined by plain concatenation with no separator added, so
     * a value supplied through the api.url system property must end with a slash; for example, a
     * base ending in v1/ plus auth/login gives v1/auth/login.
     */
    String urlBase = System.getProperty("api.url", "https://api.example/v1/");
    /**
     * Prefix used only for child profile images: downloadImageForChild appends the image name from
     * the child record, so this value also needs its trailing slash.
     */
    String urlBaseUploads = System.getProperty("api.uploads", "https://api.example/app/uploads/");

    /**
     * Sent as the gr-app-id header on every request in this class, including the unauthenticated
     * ones and the image downloads.
     */
    String headerAppId = "2";

    /**
     * Casts the Context straight to MainActivity, so any other Context raises ClassCastException
     * here. Calling init again with another activity points all later calls at that activity's
     * DataManager, because the methods read the fields anew on each call.
     */
    public void init(Context contextActivity) {
        mainActivity = (MainActivity) contextActivity;
        dataManager = mainActivity.getDataManager();
    }

    /**
     * Trades the stored refresh value for a new Token: the current jwt goes in the Authorization
     * header and jwt_refresh goes in the body. It returns true only when a 200 reply parses into a
     * Token with a non-empty jwt, and that Token then replaces the stored one. Every other
     * outcome, including timeouts and parse errors, stores null and returns false, so a failed
     * refresh clears the stored token instead of keeping the old one.
     */
    public boolean updateDataForceRefreshToken() {
        try {
            // URL del servidor a conectar
            URL url = new URL(urlBase + "auth/refresh");

            // openConnection does not contact the server yet. All request properties have to be
            // set before connect or getOutputStream, because HttpURLConnection rejects header
            // changes after that with IllegalStateException.
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            // setDoInput is already true by default. setDoOutput above is what allows the body to
            // be written, and redirects are turned off just below, so a 3xx reply is not followed
            // and lands in the non-200 branch.
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("POST");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            // getToken must return a non-null token at this point. If it does not, the
            // NullPointerException jumps to the catch, which clears the token and returns false,
            // as long as init has run.
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());

            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringRefreshToken();

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            // writeBytes sends one byte per char, using the low eight bits, which carries the
            // refresh body intact only while the token text is ASCII. The register, login, child
            // and password calls encode their bodies as UTF-8 instead.
            printout.writeBytes(content);
            printout.flush();
            // Closing the body stream finishes the request body. getResponseCode below sends any
            // buffered data and then blocks until the status line arrives or the 10-second read
            // timeout fires.
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            // Only 200 counts as success. Any other status, such as 401, 500 or an unfollowed
            // redirect, clears the stored token without reading the body.
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                // readLine drops line terminators, so a multi-line JSON reply is joined into one
                // string. JSON forbids raw newlines inside string values, so parsing still works,
                // and the same read loop recurs in every method below.
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                Token t;
                Gson gson = new Gson();
                // Gson fills Token fields whose names match the JSON keys, and it returns null for
                // an empty body; the check below treats that case the same as a missing jwt.
                t = gson.fromJson(respuesta,
                        Token.class);

                // TextUtils.isEmpty covers both a null and an empty jwt. For example, a 200 reply
                // of {} gives a Token with no jwt, which lands in the else branch and clears the
                // stored token.
                if (t != null && !TextUtils.isEmpty(t.getJwt())) {
                    dataManager.updateToken(t);
                    return true;
                } else {
                    dataManager.updateToken(null);
                    return false;
                }

            } else {
                dataManager.updateToken(null);
                return false;
            }
        } catch (Exception e) {
            // Any exception ends here with the same result as a rejected refresh: a malformed URL,
            // a timeout, a missing token or invalid JSON.
            dataManager.updateToken(null);
            return false;
        }
    }

    /**
     * Builds {"jwt_refresh": ...} from the stored token. A missing token throws inside the try and
     * yields an empty string, which is then sent as an empty body. A null refresh value is dropped
     * by org.json's put, which removes a key set to null, so the body becomes {}.
     */
    public String getContentStringRefreshToken() {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("jwt_refresh",
                    dataManager.getToken().getJwt_refresh());

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Creates an account and reports the outcome in a fresh map. Correcte holds the server
     * message, or "0" when there is none; Error holds the server's message; ErrorCode "0" means
     * the reply could not be read. For example, a 200 body {"succeed":false,"message":"taken"}
     * yields Error=taken, and a 200 body without succeed yields ErrorCode.
     */
    public HashMap<String, String> registerTask(String alias, String email,
                                                String password) {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {

            // URL del servidor a conectar
            URL url = new URL(urlBase + "user/new");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("POST");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            // No Authorization header is set here, and this method reads neither field set by
            // init, so it can run before init.
            urlConnection.setRequestProperty("gr-app-id", headerAppId);

            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringRegister(alias, email, password);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            // The JSON is encoded as UTF-8, so accented letters in the alias or password reach the
            // server as multi-byte sequences. UTF-8 is the JSON standard's default, which matters
            // because Content-Type carries no charset parameter.
            printout.write(content.getBytes("UTF-8"));
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                // A 200 status alone is not success: the body must also carry succeed. getBoolean
                // accepts either a JSON boolean or the strings true and false.
                JSONObject jsonRespuesta = new JSONObject(respuesta);

                if (jsonRespuesta.has("succeed")) {
                    if (!jsonRespuesta.getBoolean("succeed")) {
                        // Appending "" turns any JSON value into text, so a numeric message
                        // becomes its digits and a JSON null becomes the word null. A missing
                        // message key throws JSONException, which sends control to the catch, so
                        // the map gets ErrorCode instead.
                        mResultado.put("Error", jsonRespuesta.get("message")+"");
                    } else {
                        if (jsonRespuesta.has("message")) {
                            mResultado.put("Correcte", jsonRespuesta.get("message")+"");
                        } else {
                            // A success reply without a message still needs a value under
                            // Correcte, so the string "0" is stored.
                            mResultado.put("Correcte", 0+"");
                        }
                    }
                } else {
                    mResultado.put("ErrorCode", 0+"");
                }

            } else if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST) {
                // On 400 the explanation is read from getErrorStream, because getInputStream
                // throws for a 4xx status. A 400 body that is not JSON, or that lacks message,
                // ends in the catch as ErrorCode.
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }

                JSONObject jsonRespuesta = new JSONObject(respuesta);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            } else {
                // Any other status, for example 201, 401, 500 or an unfollowed redirect, is
                // reported only as ErrorCode, and the body is not read.
                mResultado.put("ErrorCode", 0+"");
            }

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }

        return mResultado;
    }

    /**
     * Serialises alias, email and password under keys of the same name. A null argument removes
     * its key, because org.json's put drops null values, so the server sees that field as absent
     * rather than empty.
     */
    private String getContentStringRegister(String alias, String email,
                                            String password) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("alias", alias);
            objectParcelable.put("email", email);
            objectParcelable.put("password", password);

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Posts the user id with no Authorization header. A 200 body is read to the end and discarded,
     * and every failure is swallowed, so the caller gets no signal about the result.
     */
    public void promocion(String userId) {

        try {
            // URL del servidor a conectar
            URL url = new URL(urlBase + "user/promotion");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("POST");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);

            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringPromocion(userId);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            // When the id is not numeric, the helper returns an empty string, so an empty body is
            // still posted.
            printout.writeBytes(content);
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

            }
            urlConnection.disconnect();
        } catch (Exception e) {
        }

    }

    /**
     * Sends the id as a JSON number, so "42" becomes {"userId":42}. A non-numeric or null id makes
     * parseInt throw NumberFormatException, and the helper then returns an empty string.
     */
    private String getContentStringPromocion(String userId) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("userId", Integer.parseInt(userId));

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Logs in with email and password. On a 200 reply carrying a non-empty jwt, it stores the
     * Token through updateToken, which the later authenticated calls read back through getToken,
     * and reports Correcte "0". A 200 without a jwt gives Error "0", a 400 gives Error with the
     * server message, and any other status or exception gives ErrorCode "0".
     */
    public HashMap<String, String> loginTask(String email, String password) {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {
            // URL del servidor a conectar
            URL url = new URL(urlBase + "auth/login");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("POST");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            // Like registration, login sends no Bearer header; DataManager is touched only after a
            // usable Token arrives.
            urlConnection.setRequestProperty("gr-app-id", headerAppId);

            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringLogin(email, password);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            printout.write(content.getBytes("UTF-8"));
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                Token t;
                Gson gson = new Gson();
                t = gson.fromJson(respuesta,
                        Token.class);

                // As in the refresh call, a null or empty jwt counts as a failure. Here, though,
                // the previously stored token is left untouched rather than cleared.
                if (t != null && !TextUtils.isEmpty(t.getJwt())) {
                    dataManager.updateToken(t);
                    mResultado.put("Correcte", 0+"");
                } else {
                    mResultado.put("Error", 0+"");
                }
            } else if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST) {
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }

                // A 400 body that is not JSON, or that lacks message, throws before Error is
                // stored, so the caller sees ErrorCode instead.
                JSONObject jsonRespuesta = new JSONObject(respuesta);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            } else {
                mResultado.put("ErrorCode", 0+"");
            }

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }

        return mResultado;
    }

    /**
     * Builds {"email":...,"password":...}. As with registration, a null argument drops its key
     * instead of sending a JSON null.
     */
    private String getContentStringLogin(String email, String password) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("email", email);
            objectParcelable.put("password", password);

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Downloads the signed-in user and stores it through updateUsuari. It returns true only when a
     * 200 reply holds a user object and all later processing finishes without throwing. Children,
     * trophies and points from the same reply are attached before the user is stored. Each child's
     * profile image is fetched synchronously along the way, so the call takes longer as the number
     * of children grows.
     */
    public boolean getMyUser(String password) {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {
            // URL del servidor a conectar
            URL url = new URL(urlBase + "user/me");

            // A plain GET with no body, so only setDoInput is set. The Bearer header is still
            // required, which makes a prior login or refresh a precondition.
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("GET");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());

            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                User u;
                JSONObject objectJson = new JSONObject(respuesta);
                // Even with status 200, a reply without a user object counts as failure, and
                // nothing is stored.
                if (objectJson.has("user")) {
                    Gson gson = new Gson();
                    u = gson.fromJson(objectJson.getJSONObject("user")
                                    .toString(),
                            User.class);

                    // The caller's password is set on the parsed User, so the record handed to
                    // updateUsuari carries it alongside the server fields.
                    u.setPassword(password);

                    // Fills id_ru_d_usuarios from the other id only when id_ru_d_usuarios is null
                    // and the other id is non-empty. For example, another id of "15" and a null
                    // id_ru_d_usuarios leave both as "15"; an existing id_ru_d_usuarios is never
                    // overwritten.
                    if (u.getId_puleva() != null && !TextUtils.isEmpty(u.getId_puleva()) && u.getId_ru_d_usuarios() == null) {
                        u.setId_ru_d_usuarios(u.getId_puleva());
                    }

                    // A reply without children skips the preference flags, the image downloads and
                    // all trophy and point matching, and setListChildren is never called.
                    if (objectJson.has("children")) {
                        ArrayList<Child> children =
                                gson.fromJson(objectJson.getJSONArray("children")
                                                .toString(),
                                        new TypeToken<List<Child>>() {
                                        }.getType());

                        // An empty children array has the same effect as a missing one, because
                        // everything below runs only when at least one child is present.
                        if (children != null && children.size() > 0) {

                            // Both flags are written with commit, which writes synchronously and
                            // returns a success flag that is ignored here. Each flag uses its own
                            // editor, so two separate writes happen.
                            mainActivity.getAppUtils().getSharedPreferences().edit()
                                    .putBoolean("PrimerHijoShowPopup", true).commit();

                            mainActivity.getAppUtils().getSharedPreferences().edit()
                                    .putBoolean("PrimerHijo", true).commit();

                            // Marks the first child, in server order, as selected. The other
                            // children keep whatever selected value Gson produced for them.
                            children.get(0).setSelected(true);

                            for (Child child : children) {
                                // A child with a null or empty image name gets no download and
                                // keeps its current resource. The boolean from
                                // downloadImageForChild is discarded, so one failed image does not
                                // stop the loop.
                                if (child.getImage_name() != null && !TextUtils.isEmpty(child.getImage_name())) {
                                    downloadImageForChild(child, child.getImage_name());
                                }

                            }

                            // The list is attached before trophies and points are matched. Because
                            // the same Child objects are changed afterwards, the stored user still
                            // ends up holding the matched data.
                            u.setListChildren(children);

                            if (objectJson.has("trophies")) {
                                ArrayList<Trophies> trophies =
                                        gson.fromJson(objectJson.getJSONArray("trophies")
                                                        .toString(),
                                                new TypeToken<List<Trophies>>() {
                                                }.getType());

                                // A trophies key holding an empty array skips matching entirely,
                                // so no child gets a trophy list set.
                                if (trophies != null && trophies.size() > 0) {
                                    for (Child child : children) {
                                        ArrayList<Trophies> childTrophies = new ArrayList<Trophies>();

                                        for (Trophies trophie : trophies) {
                                            // Matches each trophy to a child by comparing the
                                            // child's id with the trophy's child_id, and gives
                                            // every child a fresh list. For example, with trophies
                                            // for children 5 and 7 and children 5 and 9, child 5
                                            // gets one trophy, child 9 gets an empty list, and the
                                            // trophy for 7 is attached to no one. Matched trophies
                                            // are marked synchronised.
                                            if (child.getId() == trophie.getChild_id()) {
                                                trophie.setSincronizado(true);
                                                childTrophies.add(trophie);
                                            }
                                        }
                                        child.setTrophies(childTrophies);
                                    }
                                }
                            }

                            if (objectJson.has("points")) {

                                ArrayList<Points> points =
                                        gson.fromJson(objectJson.getJSONArray("points")
                                                        .toString(),
                                                new TypeToken<List<Points>>() {
                                                }.getType());

                                // A missing or empty points array skips setPoints, makeHashMaps
                                // and setAllSincronized for every child, including children that
                                // did receive trophies above.
                                if (points != null && points.size() > 0) {

                                    for (Child child : children) {
                                        ArrayList<Points> childPoints = new ArrayList<Points>();

                                        for (Points point : points) {
                                            // Matching works as for trophies: each point whose
                                            // child_id equals the child's id is marked
                                            // synchronised and goes into that child's fresh list.
                                            if (child.getId() == point.getChild_id()) {
                                                point.setSincronizado(true);
                                                childPoints.add(point);
                                            }
                                        }
                                        child.setPoints(childPoints);
                                        // makeHashMaps runs after setPoints, so it sees the new
                                        // list, and setAllSincronized runs last for that child.
                                        child.makeHashMaps();
                                        child.setAllSincronized();
                                    }
                                }
                            }
                        }
                    }

                    // Stored only after all children, trophies and points are attached. If an
                    // exception occurs anywhere earlier, updateUsuari is not called and the method
                    // returns false, although the two preference flags may already have been
                    // committed.
                    dataManager.updateUsuari(u);

                    return true;
                } else {
                    return false;
                }

            } else {

                return false;
            }

        } catch (Exception e) {
            // Timeouts, a missing token, a user or child array of the wrong shape, and Gson
            // failures all end here, and the caller cannot tell them apart.
            return false;
        }

    }

    /**
     * Fetches a child's profile image from urlBaseUploads plus the given name, decodes it, saves
     * it as a PNG and sets the child's resource to the saved path. It returns false only when the
     * request throws or the status is not 200. A body that does not decode to a bitmap, or a
     * failed save, still returns true.
     */
    private boolean downloadImageForChild(Child c, String imageUrl) {
        Bitmap bitmap = null;
        try {

            URL url = new URL(urlBaseUploads + imageUrl);

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("GET");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            // The image request carries the same Bearer header as the API calls, so it needs the
            // same stored token.
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();

                // decodeStream returns null for data it cannot decode, and that skips the save
                // below instead of throwing.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } else {

                return false;
            }
        } catch (Exception e) {
            return false;
        }

        if (bitmap != null) {
            try {
                String recurs = saveBitmapByActualItem(c,
                        bitmap);

                // When writing fails, saveBitmapByActualItem returns an empty string, so the
                // child's resource becomes empty rather than keeping an older path.
                c.setRecurso(recurs);

            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * Turns Base64 text into a Bitmap; flag 0 is Base64.DEFAULT. Invalid Base64 makes
     * Base64.decode throw IllegalArgumentException, and bytes that are not an image make
     * decodeByteArray return null.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Writes the bitmap as a PNG into an app-private directory and returns its absolute path, or
     * an empty string when opening or writing the file fails. The file name is built from the
     * child's name, so two children with the same name share one file, and the later save replaces
     * the earlier image.
     */
    private String saveBitmapByActualItem(Child c, Bitmap bitmap) {
        String returnRecurs = "";

        File file;
        FileOutputStream fos = null;

        // getDir creates the directory when needed, and MODE_PRIVATE keeps it inside the app's own
        // data area, so the exists check below only guards a directory removed in between.
        File storageDir = mainActivity
                .getDir("GrandesRetos2", mainActivity.MODE_PRIVATE);

        // create storage directories, if they don't exist
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // PNG is lossless, so Android ignores the quality value of 100. The whole image is encoded
        // into memory before any file is touched.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        file = new File(storageDir.getPath() + "/perfil_"
                + c.getTx_nombre_hijo() + ".png");

        // The old file is deleted first, so an older image is gone even if the new write then
        // fails; in that case the method returns an empty path.
        if (file.exists()) {
            file.delete();
        }

        String absolutePath = file.getAbsolutePath();

        try {
            // A failure here only prints a stack trace, because the FileOutputStream below creates
            // the file itself if it is still missing.
            file.createNewFile();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        // the path is only returned once the image has been written
        try {
            fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.close();
            returnRecurs = absolutePath;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnRecurs;
    }

    /**
     * Creates a child for the signed-in user. On 200 the raw reply text goes under Correcte for
     * the caller to parse, and otherwise the server message goes under Error. For a non-200
     * status, getErrorStream returns null when there is no error body, as with 201, so that case
     * ends in the catch as ErrorCode; so does a reply without message.
     */
    public HashMap<String, String> createChild(int sexo, String alias,
                                               String nacimiento, String image_name) {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {

            // URL del servidor a conectar
            URL url = new URL(urlBase + "child/new");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("POST");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringcreateChild(sexo, alias,
                    nacimiento, image_name);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            // UTF-8 encoding keeps accented child names intact in the body.
            printout.write(content.getBytes("UTF-8"));
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                // Unlike registerTask, the reply is passed through as text, and no succeed flag is
                // checked.
                mResultado.put("Correcte", respuesta);

            } else {
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }

                JSONObject jsonRespuesta = new JSONObject(respuesta);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            }

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }

        return mResultado;
    }

    /**
     * Shared by createChild and updateChild. gender is "M" only for sexo 0 and "V" for every other
     * value, such as 1 or 2. The image key is sent only when image_name is non-empty, so a call
     * without a new image leaves that key out.
     */
    private String getContentStringcreateChild(int sexo, String alias,
                                               String nacimiento, String image_name) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {

            objectParcelable.put("gender", sexo == 0 ? "M" : "V");
            objectParcelable.put("name", alias);
            objectParcelable.put("date", nacimiento);

            if (!TextUtils.isEmpty(image_name)) {
                objectParcelable.put("image", image_name);
            }

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Sends the same body as createChild, but with PUT to child/ plus the numeric id; for example,
     * id 12 gives child/12. Result keys and failure handling match createChild.
     */
    public HashMap<String, String> updateChild(int sexo, String alias,
                                               String nacimiento, String image_name, int id) {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {

            // URL del servidor a conectar
            URL url = new URL(urlBase + "child/" + id);

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("PUT");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringcreateChild(sexo, alias,
                    nacimiento, image_name);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            printout.write(content.getBytes("UTF-8"));
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                mResultado.put("Correcte", respuesta);

            } else {
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }

                JSONObject jsonRespuesta = new JSONObject(respuesta);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            }

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }

        return mResultado;
    }

    /**
     * DELETE on child/ plus the id, with no request body and so no setDoOutput. The result keys
     * follow createChild: reply text under Correcte on 200, message under Error otherwise,
     * ErrorCode on any exception.
     */
    public HashMap<String, String> deleteChild(int id) {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {

            // URL del servidor a conectar
            URL url = new URL(urlBase + "child/" + id);

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("DELETE");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                mResultado.put("Correcte", respuesta);

            } else {
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }

                JSONObject jsonRespuesta = new JSONObject(respuesta);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            }

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }

        return mResultado;
    }

    /**
     * Posts the old and new password under the Bearer token. On 200 the reply is passed back as
     * raw text under Correcte, and on any other status its message goes under Error, so whether
     * the change took effect has to be read from that text.
     */
    public HashMap<String, String> changePasswordTask(String old_password,
                                                      String new_password) {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {

            // URL del servidor a conectar

            URL url = new URL(urlBase + "user/password");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("POST");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringPasswords(old_password,
                    new_password);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            printout.write(content.getBytes("UTF-8"));
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                mResultado.put("Correcte", respuesta);

            } else {
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }

                JSONObject jsonRespuesta = new JSONObject(respuesta);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            }

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }

        return mResultado;
    }

    /**
     * The new password goes under the key password, next to old_password, and a null argument
     * drops its key.
     */
    private String getContentStringPasswords(String old_password,
                                             String new_password) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("old_password", old_password);
            objectParcelable.put("password", new_password);

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Creates a points record. On a 200 reply it returns the object Gson parses from the reply,
     * which is a separate instance from the argument. It returns null when the status is not 200,
     * when the request throws, or when the body is empty.
     */
    public Points addPoint(Points p) {
        try {

            // URL del servidor a conectar

            URL url = new URL(urlBase + "points");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("POST");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringPoint(p);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char. The point body holds the numeric
            // fields and the date value, as the helper below builds it.
            printout.writeBytes(content);
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                Points points;
                Gson gson = new Gson();
                points = gson.fromJson(respuesta,
                        Points.class);

                // Both status branches call disconnect before returning, while the exception path
                // returns null without it.
                urlConnection.disconnect();
                return points;

            } else {

                urlConnection.disconnect();
                return null;
            }

        } catch (Exception e) {

            return null;
        }

    }

    /**
     * Sends only child_id, game_id, points and date, with no id. Any of these that is a null
     * object is dropped from the body by org.json.
     */
    private String getContentStringPoint(Points p) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("child_id", p.getChild_id());
            objectParcelable.put("game_id", p.getGame_id());
            objectParcelable.put("points", p.getPoints());
            objectParcelable.put("date", p.getDate());

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Uses PUT to points/ plus the record's id, with only the points value in the body; for
     * example, id 31 gives points/31. Results follow addPoint: the parsed reply on 200, and null
     * on any other status or exception.
     */
    public Points updatePoint(Points p) {
        try {

            // URL del servidor a conectar

            URL url = new URL(urlBase + "points/" + p.getId());

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("PUT");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringUpdatePoint(p);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            printout.writeBytes(content);
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                Points points;
                Gson gson = new Gson();
                points = gson.fromJson(respuesta,
                        Points.class);

                urlConnection.disconnect();
                return points;

            } else {

                urlConnection.disconnect();
                return null;
            }

        } catch (Exception e) {

            return null;
        }

    }

    /**
     * Only the points value goes in the body; child, game and date are not sent on update.
     */
    private String getContentStringUpdatePoint(Points p) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("points", p.getPoints());

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Uses PUT to trophy/ plus the trophy id and sends plays and medals. It returns the Trophies
     * parsed from a 200 reply, and null otherwise, just as updatePoint does.
     */
    public Trophies updateTrophies(Trophies trophies) {
        try {

            // URL del servidor a conectar
            URL url = new URL(urlBase + "trophy/" + trophies.getId());

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("PUT");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringUpdateTrophie(trophies);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            printout.writeBytes(content);
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                Trophies child_trophies;
                Gson gson = new Gson();
                child_trophies = gson.fromJson(respuesta,
                        Trophies.class);

                urlConnection.disconnect();
                return child_trophies;

            } else {

                urlConnection.disconnect();
                return null;
            }

        } catch (Exception e) {

            return null;
        }

    }

    /**
     * times_played is sent under the key plays, so the wire name differs from the getter, while
     * medals keeps its name.
     */
    private String getContentStringUpdateTrophie(Trophies trophies) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("plays", trophies.getTimes_played());
            objectParcelable.put("medals", trophies.getMedals());

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Posts a postal code to cities under the Bearer token. The 200 body is returned as raw text
     * under Correcte, and failures use the same Error and ErrorCode handling as createChild.
     */
    public HashMap<String, String> getProvincia(String cp) {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {
            // URL del servidor a conectar
            URL url = new URL(urlBase + "cities");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("POST");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringProvincia(cp);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            printout.writeBytes(content);
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();
                mResultado.put("Correcte", respuesta);

            } else {
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }

                JSONObject jsonRespuesta = new JSONObject(respuesta);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            }

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }
        return mResultado;
    }

    /**
     * The postal code goes out as a JSON string, for example {"cp":"01001"}, so a leading zero is
     * kept, which a number would drop.
     */
    private String getContentStringProvincia(String cp) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("cp", cp);

        } catch (Exception e) {
            return "";
        }
        return objectParcelable.toString();
    }

    /**
     * GET of user/info with no body. On 200 the reply text goes under Correcte, and the usual
     * Error and ErrorCode handling applies otherwise.
     */
    public HashMap<String, String> getDatosPostales() {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {
            // URL del servidor a conectar
            URL url = new URL(urlBase + "user/info");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("GET");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                mResultado.put("Correcte", respuesta);

            } else {
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }

                JSONObject jsonRespuesta = new JSONObject(respuesta);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            }

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");

        }
        return mResultado;
    }

    /**
     * Posts the user's postal details to user/info; needCreateRow selects the tx_new flag carried
     * in the body. getOutputStream already opens the connection, so the later connect call adds
     * nothing. Response handling matches the other calls that pass the reply text through.
     */
    public HashMap<String, String> sendDatosPostales(UserCP userCP, boolean needCreateRow) {
        String respuesta = "";

        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {
            // Create URL
            URL endpoint = new URL(urlBase + "user/info");

            HttpURLConnection con = (HttpURLConnection) endpoint
                    .openConnection();

            con.setReadTimeout(10000);
            con.setConnectTimeout(15000);
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");

            con.setRequestProperty("gr-app-id", headerAppId);
            con.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            con.setUseCaches(false);

            con.setDoOutput(true);
            con.setDoInput(true);

            String content = getContentStringUserCP(userCP, needCreateRow);

            // Headers cannot change once the output stream is open, so the length is set first.
            // Android's default charset is UTF-8, so this byte count matches the UTF-8 bytes
            // written below.
            con.setRequestProperty("Content-length", content.getBytes().length
                    + "");

            OutputStream os = con.getOutputStream();

            os.write(content.getBytes("UTF-8"));

            os.close();
            con.connect();

            // Recepcion respuesta servidor
            int HttpResult = con.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                mResultado.put("Correcte", respuesta);

            } else {
                InputStream is = con.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuestaError = "";
                while ((singleString = br.readLine()) != null) {
                    respuestaError += singleString;
                }

                // A non-JSON error body, a body without message, or a null error stream ends in
                // the catch as ErrorCode.
                JSONObject jsonRespuesta = new JSONObject(respuestaError);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            }

            con.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }

        return mResultado;
    }

    /**
     * Copies the profile fields one by one, with a fixed country value rather than one from
     * userCP. tx_new is "Y" when a new row is needed and "N" otherwise, and the same id value is
     * sent both as id_ru_d_usuarios and as primaryKey.
     */
    private String getContentStringUserCP(UserCP userCP, boolean needCreateRow) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("fh_nacimiento", userCP.getFh_nacimiento());
            objectParcelable.put("id_ru_d_usuarios", userCP.getIdPuleva());
            objectParcelable.put("tx_apellido1", userCP.getTx_apellido1());
            objectParcelable.put("tx_apellido2", userCP.getTx_apellido2());
            objectParcelable.put("tx_cp", userCP.getTx_cp());
            objectParcelable.put("tx_direccion", userCP.getTx_direccion());
            objectParcelable.put("tx_dni", userCP.getTx_dni());
            objectParcelable.put("tx_localidad", userCP.getTx_localidad());
            objectParcelable.put("tx_nombre", userCP.getTx_nombre());
            objectParcelable.put("tx_pais", "España");
            objectParcelable.put("tx_provincia", userCP.getTx_provincia());
            objectParcelable.put("tx_sexo", userCP.getTx_sexo());
            objectParcelable.put("tx_telefono", userCP.getTx_telefono());
            objectParcelable.put("tx_telefono_fijo",
                    userCP.getTx_telefono_fijo());

            if (needCreateRow)

            {
                objectParcelable.put("tx_new", "Y");
            } else {
                objectParcelable.put("tx_new", "N");
            }

            objectParcelable.put("primaryKey", userCP.getIdPuleva());

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * DELETE on user with the Bearer token and no body; the result keys match the other
     * pass-through calls. Local token and user data are not touched here.
     */
    public HashMap<String, String> deleteCuenta() {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {

            // URL del servidor a conectar
            URL url = new URL(urlBase + "user");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("DELETE");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Recepcion respuesta servidor
            int HttpResult = urlConnection.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

                mResultado.put("Correcte", respuesta);

            } else {
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                String respuesta = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }

                JSONObject jsonRespuesta = new JSONObject(respuesta);

                mResultado.put("Error", jsonRespuesta.get("message")+"");

                br.close();

            }

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }

        return mResultado;
    }

    /**
     * Creates the postal-details row for a numeric user id at user/info/new. The reply is read
     * into respuesta whatever the status, but it is never returned, and all exceptions are
     * swallowed, so the caller gets no result.
     */
    public void crearDatosPostales(String userId) {
        String respuesta = "";

        try {
            // Create URL
            URL endpoint = new URL(urlBase + "user/info/new");

            HttpURLConnection con = (HttpURLConnection) endpoint
                    .openConnection();

            con.setReadTimeout(10000);
            con.setConnectTimeout(15000);
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");

            con.setRequestProperty("gr-app-id", headerAppId);
            con.setRequestProperty("Authorization", "Bearer " + dataManager.getToken().getJwt());
            con.setUseCaches(false);

            con.setDoOutput(true);
            con.setDoInput(true);

            String content = getContentStringCrearDatosPostales(userId);

            con.setRequestProperty("Content-length", content.getBytes().length
                    + "");

            OutputStream os = con.getOutputStream();

            os.write(content.getBytes("UTF-8"));

            os.close();
            // The body was already written through getOutputStream, which connects implicitly, so
            // this connect call changes nothing.
            con.connect();

            // Recepcion respuesta servidor
            int HttpResult = con.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();
            } else {
                InputStream is = con.getErrorStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String singleString = "";
                while ((singleString = br.readLine()) != null) {
                    respuesta += singleString;
                }
                br.close();

            }

            con.disconnect();
        } catch (Exception e) {
        }

    }

    /**
     * Parses the same id twice, so "42" gives {"id_ru_d_usuarios":42,"primaryKey":42}. A
     * non-numeric id yields an empty string, which is then posted as an empty body.
     */
    private String getContentStringCrearDatosPostales(String userId) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("id_ru_d_usuarios", Integer.parseInt(userId));
            objectParcelable.put("primaryKey", Integer.parseInt(userId));

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }

    /**
     * Sends a rating and an opinion without an Authorization header. The returned map is empty
     * whenever the request completes, whatever the status, and holds ErrorCode only when an
     * exception is thrown, so for callers an empty map is the success case.
     */
    public HashMap<String, String> valorateTask(int rate, String opinion) {
        HashMap<String, String> mResultado;

        mResultado = new HashMap<String, String>();

        try {
            // URL del servidor a conectar

            URL url = new URL(urlBase + "rate");

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Tiempo de timeout para lectura
            urlConnection.setReadTimeout(10000);
            // Tiemp de timeout de conexion
            urlConnection.setConnectTimeout(15000);
            // Definicion del tipo de envio
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Para trabajar con redirecciones
            urlConnection.setInstanceFollowRedirects(false);
            // Definicion de metodo de envio
            urlConnection.setRequestMethod("POST");
            // Definicion del header de envio
            urlConnection.setRequestProperty("Content-Type","application/json");

            urlConnection.setRequestProperty("gr-app-id", headerAppId);
            // Deshabilitar cache
            urlConnection.setUseCaches(false);

            // Conexion
            urlConnection.connect();

            // Creacion de Json a enviar al servidor

            String content = getContentStringValorate(rate, opinion);

            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            // The buffered UTF-8 body is sent once getResponseCode below is called, so that call
            // is needed even though its value is dropped.
            printout.write(content.getBytes("UTF-8"));
            printout.flush();
            printout.close();

            // Recepcion respuesta servidor; the response is not evaluated
            urlConnection.getResponseCode();

            urlConnection.disconnect();
        } catch (Exception e) {
            mResultado.put("ErrorCode", 0+"");
        }

        return mResultado;
    }

    /**
     * The platform value is fixed as android and sent alongside rate and opinion; a null opinion
     * drops its key.
     */
    private String getContentStringValorate(int rate, String opinion) {
        // Creacion de Json a enviar al servidor
        JSONObject objectParcelable = new JSONObject();
        try {
            objectParcelable.put("rate", rate);
            objectParcelable.put("opinion", opinion);
            objectParcelable.put("so", "android");

        } catch (Exception e) {
            return "";
        }

        return objectParcelable.toString();
    }
}
