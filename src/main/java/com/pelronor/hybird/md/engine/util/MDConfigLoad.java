/*
 * Loads and caches the widget configuration and the list of native modules, and turns each module
 * into a JavaScript bootstrap string. checkVersion looks at the bundled assets to set the
 * MDConstants mode flags. loadConfigInfo uses those flags to choose where config.json is read
 * from. getModuleInfo parses the module list from a raw resource, and getMdModles converts each
 * cached entry into a javascript: URL that exposes window.<name> with methods forwarding to
 * md.mdp. Every result lives in a static field that is filled on first use, so the first
 * successful load is what callers see afterwards.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.entity.ModuleInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.hybrid.WidgetPaths;

public class MDConfigLoad {
    /**
     * Parsed config, assigned only when a parse completes; once set, every later call returns this
     * same instance.
     */
    private static ConfigInfo configInfo;

    public MDConfigLoad() {
    }

    /**
     * Reads config.json from one of three places chosen by the MDConstants mode flags: the loader
     * widget directory, the widget folder in assets, or the released widget path. The flags are
     * only consulted until a load succeeds, so checkVersion has to run first for its choice to
     * take effect.
     */
    public static ConfigInfo loadConfigInfo(Context context) {
        if(configInfo != null) {
            return configInfo;
        } else {
            InputStream is = null;

            try {
                if(MDConstants.ISAPPLOADER) {
                    is = new FileInputStream(new File(WidgetPaths.getWidgetDir(), "config.json"));
                } else if(MDConstants.PATH_MODULE) {
                    is = context.getAssets().open("widget/config.json");
                } else {
                    is = new FileInputStream(new File(MDFileUtil.getRealseWidgetPath(context), "config.json"));
                }

                String configJson = decodeInputStream(is);
                configInfo = MDGsonUtil.getInstance().fromJson(configJson, ConfigInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                // the fallback is not cached, so a later call tries to load again
                return new ConfigInfo();
            }

            return configInfo;
        }
    }

    /**
     * Copies the whole stream into memory in chunks until a read returns zero or less, closes both
     * streams, and decodes the bytes as UTF-8. Every CRLF pair is removed, so text saved with
     * Windows line endings reaches the JSON parser as a single line.
     */
    private static String decodeInputStream(InputStream is) throws IOException {
        byte[] buffer = new byte[4196];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int read;
        while((read = is.read(buffer)) > 0) {
            baos.write(buffer, 0, read);
        }

        baos.close();
        is.close();
        return new String(baos.toByteArray(), "utf-8").replaceAll("\r\n", "");
    }

    /**
     * Caches for the parsed module list and the scripts built from it; both are filled on first
     * request and never cleared.
     */
    private static ArrayList<ModuleInfo> mdModleInfos;
    private static ArrayList<String> mdModleJs;

    /**
     * Expects a JSON array of objects, each with required class, name and methods, plus optional
     * global, launchClassMethod and syncMethods. The empty list is cached before parsing starts,
     * so a failure part way keeps the modules read up to that point and no retry happens.
     */
    public static ArrayList<ModuleInfo> getModuleInfo(Context context) {
        if(mdModleInfos != null) {
            return mdModleInfos;
        } else {
            mdModleInfos = new ArrayList<>();

            try {
                String moduleJson = decodeInputStream(context.getResources().openRawResource(MDResourcesUtil.getResRawID("module")));
                // Empty text yields an empty list instead of a parse exception.
                if(!TextUtils.isEmpty(moduleJson)) {
                    JSONArray jArray = new JSONArray(moduleJson);
                    int jLength = jArray.length();

                    for(int i = 0; i < jLength; ++i) {
                        JSONObject json = jArray.getJSONObject(i);
                        ModuleInfo info = new ModuleInfo();
                        info.className = json.getString("class");
                        info.name = json.getString("name");
                        JSONArray methodsJson = json.getJSONArray("methods");
                        int len = methodsJson.length();
                        ArrayList<String> methodList = new ArrayList<>();

                        for(int j = 0; j < len; ++j) {
                            methodList.add(methodsJson.getString(j));
                        }

                        info.methods = methodList;
                        // Optional keys that are absent leave the ModuleInfo defaults in place.
                        if(json.has("global")) {
                            info.global = json.getBoolean("global");
                        }

                        if(json.has("launchClassMethod")) {
                            info.launchClassMethod = json.getString("launchClassMethod");
                        }

                        if(json.has("syncMethods")) {
                            JSONArray syncMethodsJson = json.getJSONArray("syncMethods");
                            int syncLen = syncMethodsJson.length();
                            ArrayList<String> syncMethodList = new ArrayList<>();

                            for(int m = 0; m < syncLen; ++m) {
                                syncMethodList.add(syncMethodsJson.getString(m));
                            }

                            info.syncMethods = syncMethodList;
                        }

                        mdModleInfos.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mdModleInfos;
        }
    }

    /**
     * Builds one script per cached module, in the same order. It iterates mdModleInfos directly,
     * so getModuleInfo has to have run first.
     */
    public static ArrayList<String> getMdModles() {
        if(mdModleJs != null) {
            return mdModleJs;
        } else {
            mdModleJs = new ArrayList<>();

            for(ModuleInfo info : mdModleInfos) {
                mdModleJs.add(parseModle(info));
            }

            return mdModleJs;
        }
    }

    /**
     * For name cam with methods open and close, the result is javascript:(function(window){var m =
     * {};m.open=function(){return md.mdp('cam','open',arguments)};m.close=...;window.cam=
     * m;})(window), so each JS call passes module name, method name and its arguments to md.mdp.
     */
    private static String parseModle(ModuleInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(function(window){");
        sb.append("var m = {};");

        for(String method : info.methods) {
            sb.append("m.").append(method).append("=function(){return md.mdp(");
            sb.append("\'").append(info.name).append("\',\'").append(method).append("\',arguments)};");
        }

        sb.append("window.").append(info.name).append("= m;})(window)");
        return sb.toString();
    }

    /**
     * If widget.zip is bundled, nothing changes. Otherwise module mode is set when
     * widget/config.json exists in assets, and loader mode when it does not; in both of these
     * cases the release flag is cleared.
     */
    public static void checkVersion() {
        if(!exitWidgetZip()) {
            if(exitWidgetConfig()) {
                MDConstants.PATH_MODULE = true;
            } else {
                MDConstants.PATH_LOADER = true;
                MDConstants.ISAPPLOADER = true;
            }

            MDConstants.PATH_REALSE = false;
        }

    }

    /**
     * True when the asset can be opened; a failed open counts as absent. The stream is only a
     * probe and is closed at once.
     */
    private static boolean exitWidgetZip() {
        boolean exit = false;
        InputStream is = null;

        try {
            is = MDApplication.getContext().getAssets().open("widget.zip");
            if(is != null) {
                exit = true;
            }
        } catch (IOException ignored) {
            // asset not present
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return exit;
    }

    /**
     * Same probe as exitWidgetZip, aimed at the asset path that loadConfigInfo reads in module
     * mode.
     */
    private static boolean exitWidgetConfig() {
        boolean exit = false;
        InputStream is = null;

        try {
            is = MDApplication.getContext().getAssets().open("widget/config.json");
            if(is != null) {
                exit = true;
            }
        } catch (IOException ignored) {
            // asset not present
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return exit;
    }
}
