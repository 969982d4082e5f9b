package com.valtarex.chat.data;

/**
 * A community post.
 */
public class CommunityInfo
{
}
