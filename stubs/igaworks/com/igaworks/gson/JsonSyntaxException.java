package com.igaworks.gson;

/**
 * Stand-in for the Gson copy inside the IGAWorks SDK: thrown for text that is not JSON.
 */
public class JsonSyntaxException extends RuntimeException
{
    public JsonSyntaxException(String p_message)
    {
        super(p_message);
    }
}
