package com.igaworks.gson;

/**
 * Stand-in for the Gson copy inside the IGAWorks SDK: hands on to com.google.gson.
 */
public class JsonParser
{
    public JsonElement parse(String p_json)
    {
        try {
            return JsonElement.wrap(com.google.gson.JsonParser.parseString(p_json));
        }
        catch(com.google.gson.JsonSyntaxException e)
        {
            throw new JsonSyntaxException(e.getMessage());
        }
    }
}
