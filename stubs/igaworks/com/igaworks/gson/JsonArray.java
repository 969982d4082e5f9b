package com.igaworks.gson;

/**
 * Stand-in for the Gson copy inside the IGAWorks SDK: hands on to com.google.gson.
 */
public class JsonArray extends JsonElement
{
    JsonArray(com.google.gson.JsonElement p_element)
    {
        super(p_element);
    }

    public JsonElement get(int p_index)
    {
        return wrap(m_element.getAsJsonArray().get(p_index));
    }
}
