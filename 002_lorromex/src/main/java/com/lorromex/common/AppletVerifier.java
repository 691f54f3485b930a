package com.lorromex.common;

import java.applet.Applet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The partner licence check of an applet: the page names the partner (partnerId), the site it
 * is licensed for (partnerSite), the partner's key (partnerKey) and when the licence ends
 * (partnerExpires, yyyy-MM-dd). A key can only pass where the key scheme is known; it is not
 * known here, so every licence is refused.
 */
public class AppletVerifier
{
	private final AppletParams params;

	public AppletVerifier(Applet applet)
	{
		params = new AppletParams(applet);
	}

	public boolean verify()
	{
		String id = params.getString(AppletParamNames.partnerId, null);
		String site = params.getString(AppletParamNames.partnerSite, null);
		String key = params.getString(AppletParamNames.partnerKey, null);
		String expires = params.getString(AppletParamNames.partnerExpires, null);
		if (id == null || site == null || key == null || expires == null)
		{
			Logger.warn("Licence refused: the partner params are not all given.");
			return false;
		}
		try
		{
			Date end = new SimpleDateFormat("yyyy-MM-dd").parse(expires);
			if (end.before(new Date()))
			{
				Logger.warn("Licence refused: the licence of partner " + id + " expired on " + expires + ".");
				return false;
			}
		}
		catch (ParseException e)
		{
			Logger.warn("Licence refused: the expiry is not a date: " + expires);
			return false;
		}
		Logger.warn("Licence refused: the key of partner " + id + " for " + site + " cannot be verified.");
		return false;
	}
}
