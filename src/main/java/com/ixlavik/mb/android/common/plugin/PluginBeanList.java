/*
 * Holds plugin descriptions, each with a name, a fully qualified class name, a description and a
 * version, and turns one into a live Plugin by reflection. invokeGetInstance loads the named class
 * and prefers a no-argument getInstance method declared on that class. Without one it calls the
 * class's no-argument constructor, then stores the bean on the new plugin. Each failure is logged
 * or printed and gives null instead of an exception.
 */
package com.ixlavik.mb.android.common.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.mb.android.common.base.ProguardObject;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 插件列表实体类
 */
public class PluginBeanList {

    /**
     * Null until setPlugin is called; getPlugin returns this same list object.
     */
    private List<PluginBean> plugin;

    public List<PluginBean> getPlugin() {
        return plugin;
    }

    public void setPlugin(List<PluginBean> plugin) {

        this.plugin = plugin;
    }

    public static class PluginBean extends ProguardObject {
        private static final String TAG = "PluginBeanList";
        private String plugin_name;// 功能名称
        private String class_name;// 类名(完整类名)
        private String description;// 描述
        private String version;// 版本


        /**
         * 根据class_name反射创建对象,如果创建失败返回null
         *
         * 首先反射调用getInstance()方法（必要时强行setAccessible），
         * 没有该方法时调用newInstance()方法。
         * @return Plugin 返回该功能入口类
         */
        public Plugin invokeGetInstance() {
            Plugin insatnce;
            // A null or empty class_name returns null without any reflection.
            if (TextUtils.isEmpty(class_name)) {
                Log.w(TAG, "invokeGetInstance: the class_name is blank");
                insatnce = null;
            } else {
                Class clz = null;
                try {
                    clz = Class.forName(class_name);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.w(TAG, "invokeGetInstance: do not find " + class_name);
                }

                // If Class.forName failed, clz is null here, and the exception this throws is
                // handled by the general catch below, giving null.
                try {
                    // getDeclaredMethod sees only methods declared by this class itself, not
                    // inherited ones; setAccessible lets a private getInstance be called.
                    Method methodGetIns = clz.getDeclaredMethod("getInstance");
                    methodGetIns.setAccessible(true);
                    // invoke(null) needs getInstance to be static; an instance method, or a result
                    // that is not a Plugin, throws and ends in the general catch with null.
                    insatnce = (Plugin) methodGetIns.invoke(null);
                } catch (NoSuchMethodException noSuchMethodEx) {
                    try {
                        // Fallback when no getInstance is declared; it needs an accessible
                        // no-argument constructor, as the comment below notes.
                        insatnce = (Plugin) clz.newInstance();
                    } catch (Exception newInstEx) {
                        // 可能class_name对应类并未声明无参构造器，导致该异常
                        newInstEx.printStackTrace();
                        insatnce = null;
                    }
                } catch (Exception e) {
                    // 反射异常
                    e.printStackTrace();
                    insatnce = null;
                }

                if (insatnce == null) {
                    Log.w(TAG, class_name + " is not empty.");
                } else {
                    // Back-reference so the plugin can read its own metadata, which
                    // Plugin.toString also prints.
                    insatnce.pluginMessage = this;// 持有当前信息
                }
            }
            return insatnce;
        }

        public String getPlugin_name() {
            return plugin_name;
        }

        public void setPlugin_name(String plugin_name) {
            this.plugin_name = plugin_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "PluginBean{" +
                    "plugin_name='" + plugin_name + '\'' +
                    ", class_name='" + class_name + '\'' +
                    ", description='" + description + '\'' +
                    ", version='" + version + '\'' +
                    '}';
        }
    }


}
