package com.igaworks.gson;

/**
 * Stand-in for the Gson copy inside the IGAWorks SDK: hands on to com.google.gson.
 */
public class JsonElement
{
    final com.google.gson.JsonElement m_element;

    JsonElement(com.google.gson.JsonElement p_element)
    {
        m_element = p_element;
    }

    static JsonElement wrap(com.google.gson.JsonElement p_element)
    {
        if(p_element == null)
            return null;
        if(p_element.isJsonObject())
            return new JsonObject(p_element);
        if(p_element.isJsonArray())
            return new JsonArray(p_element);
        return new JsonElement(p_element);
    }

    public boolean isJsonObject()
    {
        return m_element.isJsonObject();
    }

    public JsonObject getAsJsonObject()
    {
        return new JsonObject(m_element.getAsJsonObject());
    }

    public JsonArray getAsJsonArray()
    {
        return new JsonArray(m_element.getAsJsonArray());
    }

    public String getAsString()
    {
        return m_element.getAsString();
    }
}
