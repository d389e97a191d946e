/*
 * Names each remote endpoint as a model and action pair, with an interface version and a
 * description. Only the model, action and version have getters.
 */
package com.up7723.http.utils;

public enum ServiceInterface {

    look("domain", "look", "3.0.0", "检测域名是否可用"),
    //请求
    text_tool_gl("text_tool", "gl", "4.9.0", "琴谱工具列表接口"),
    text_tool_s("text_tool", "s", "4.9.0", "琴谱工具搜索接口");
    private final String model;
    private final String action;
    private final String desc;
    private final String version;

    /**
     * The parameter order is model, action, version, desc, which differs from the field order.
     */
    ServiceInterface(String model, String action, String version, String desc) {
        this.model = model;
        this.action = action;
        this.desc = desc;
        this.version = version;
    }


    public String getAction() {
        return this.action;
    }

    public String getModel() {
        return this.model;
    }

    public String getVersion() {
        return this.version;
    }

}
