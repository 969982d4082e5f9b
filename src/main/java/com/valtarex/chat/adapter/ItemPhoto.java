/*
 * Holds one photo post together with its author's details, as public fields plus getters. The
 * constructor turns the id, count and status numbers and most text arguments into strings, while
 * the comment count, category and hits stay ints.
 */
package com.valtarex.chat.adapter;

import com.valtarex.chat.data.UserInfo;

public class ItemPhoto
{
    public int		     comments		 	= 0;
    public String 		 content		 = null;
    public String 		 title		 = null;
    public int		     category		 	= 0;
    public int		     hits		 	= 0;
    public String 		 ContentImage		 = null;

	public String 	recomcnt		    = null;
    public String 	time		        = null;
    public String 	photoid		        = null;
    public String 	userid			    = null;
    public String 	usernickname	    = null;
    public String 	usersex			    = null;
    public String 	userage			    = null;
    public String 	userimage		    = null;
    public String 	userflagcode  	    = null;
    public String 	photostatus  	    = null;
    
    /**
     * The author's full record, kept next to the copied author fields and returned by getUserinfo.
     */
    public UserInfo						    m_userinfo;

	
    public ItemPhoto(UserInfo  p_userinfo, String p_content, String p_ContentImage, int p_recomcount, String p_time, int p_photoid,  int p_userid, String p_usernickname,
    					String p_usersex, String p_userage, String p_userimage, String p_userflagcode, int p_photoStatus, String p_title, int category, int p_hits, int comments )
    {
        m_userinfo     		= p_userinfo;
        // content and ContentImage are stored as given, so a null argument stays null.
        content         = p_content;
        ContentImage   	= p_ContentImage;
        recomcnt	    = String.valueOf(p_recomcount);
        // String.valueOf on a String argument returns the text "null" for a null reference, so
        // time, title and the author text fields are never null after construction, unlike content
        // and ContentImage.
        time  	        = String.valueOf(p_time);
        photoid        	= String.valueOf(p_photoid);
        userid        	= String.valueOf(p_userid);
        usernickname 	= String.valueOf(p_usernickname);
        usersex        	= String.valueOf(p_usersex);
        userage        	= String.valueOf(p_userage);
        userimage       = String.valueOf(p_userimage);
        userflagcode    = String.valueOf(p_userflagcode);
        // The int status is kept as decimal text, so 1 becomes "1"; getStatus returns it in that
        // form.
        photostatus    	= String.valueOf(p_photoStatus);
        this.category	= category;
        title			= String.valueOf(p_title);
        hits			= p_hits;
        this.comments	= comments;
    }
    
    public int getComments()
    {
        return comments;
    }
    
    public String getContent()
    {
        return content;
    }
    
    public String getTitle() 
    {
    	return title;
	}
    
    public int getCategory()
    {
        return category;
    }
    
    public String getContentImage()
    {
        return ContentImage;
    }
    
    public String getRecomCnt() 
	{
		// Returns p_recomcount as the decimal text made in the constructor.
		return recomcnt;
	}
    
    public String getTime() 
	{
		return time;
	}

    public String getPhotoid() 
	{
		return photoid;
	}

    public String getUserid() 
	{
		return userid;
	}
    
    public String getUsernickname()
	{
		return usernickname;
	}

    public String getUsersex() 
	{
		return usersex;
	}

    public String getUserage() 
	{
		return userage;
	}

    public String getUserimage() 
	{
		return userimage;
	}

    public String getUserflagcode() 
	{
		return userflagcode;
	}
    
    public String getStatus() 
	{
		return photostatus;
	}
    
    public int getHits()
    {
        return hits;
    }
    
    public UserInfo getUserinfo()
    {
        return m_userinfo;
    }
}
