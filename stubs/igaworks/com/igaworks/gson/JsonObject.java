package com.igaworks.gson;

/**
 * Stand-in for the Gson copy inside the IGAWorks SDK: hands on to com.google.gson.
 */
public class JsonObject extends JsonElement
{
    JsonObject(com.google.gson.JsonElement p_element)
    {
        super(p_element);
    }

    /**
     * null when the member is absent.
     */
    public JsonElement get(String p_name)
    {
        return wrap(m_element.getAsJsonObject().get(p_name));
    }
}
