package com.valtarex.chat.data;

/**
 * A row of the chat tab.
 */
public class MatchingInfo
{
}
