/*
 * Static helpers shared across the app: connectivity and session-expiry checks, package version
 * lookups, analytics logging, date parsing and formatting, language choice and random id
 * generation. The network and version helpers read the static appContext, and the analytics
 * helpers read AppGlobals.firebaseAnalytics, so both must be set before those methods run.
 * formatDate, parseDate and reformatDate log the error and return null on unparseable input.
 * parseDateDotted instead falls back to the current time.
 */
package app.brt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;


public final class AppUtils
{
	public static Context appContext;                // used by getAppVersion / getVersionCode / isNetworkAvailable
	public static LayoutInflater inflater;
	public static PreferenceStore appState;

	public static boolean isNetworkAvailable()
	{
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline. A network that is still connecting already counts as available.
		ConnectivityManager connectivityManager =
				(ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public static boolean isSessionExpired()
	{
		Calendar c = Calendar.getInstance();
		Calendar validTo = Calendar.getInstance();

		// Without auth data, or with an unparseable expiry, the session counts as expired.
		if (AppGlobals.authInfo == null)
			return true;

		// validTo is parsed in the device's default time zone and must follow this pattern;
		// anything else counts as expired.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			validTo.setTime(dateFormat.parse(AppGlobals.authInfo.validTo));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return true;
		}

		// Expired once the current time is no longer before validTo.
		return !c.before(validTo);
	}

	public static void logSearch(String tipo)
	{
		Bundle bundle = new Bundle();
		bundle.putString("tipoRicerca", tipo);
		AppGlobals.firebaseAnalytics.logEvent("ricercaSpedizione", bundle);
	}

	public static String getAppVersion()
	{
		try
		{
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			String version = pInfo.versionName;
			int verCode = pInfo.versionCode;
			// Builds "versionName (versionCode)", for example "2.1 (34)". Returns null if the
			// package lookup fails.
			return version + " (" + verCode + ")";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static String getVersionCode()
	{
		try
		{
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			// Returns versionCode as a decimal string, or null if the package lookup fails.
			return "" + pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static String formatDate(String input, String format, String separator)
	{
		Calendar c = Calendar.getInstance();
		// input is parsed with the caller's pattern. SimpleDateFormat is lenient by default, so
		// out-of-range fields roll over instead of failing.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try
		{
			c.setTime(dateFormat.parse(input));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
		// Day and month are zero-padded to two digits, and Calendar.MONTH counts from zero. So day
		// 5 of the third month with separator "/" gives "05/03/" followed by the year.
		String day = "" + (c.get(Calendar.DATE) < 10 ? "0" + c.get(Calendar.DATE) : c.get(Calendar.DATE));
		String month = "" + (c.get(Calendar.MONTH) + 1 < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1));
		String year = "" + c.get(Calendar.YEAR);
		return day + separator + month + separator + year;
	}

	public static Calendar parseDate(String input)
	{
		Calendar c = Calendar.getInstance();
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			c.setTime(dateFormat.parse(input));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
		return c;
	}

	public static String reformatDate(String inputDate)
	{
		SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// MMM produces a month abbreviation in the default locale, so the output text depends on
		// the device language.
		SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MMM-yyyy");

		Calendar c = Calendar.getInstance();
		try
		{
			c.setTime(inputDateFormat.parse(inputDate));
			return outputDateFormat.format(c.getTime());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static void setCurrentScreen(FragmentActivity activity, final String screenName, final String screenClass)
	{
		AppGlobals.firebaseAnalytics.setCurrentScreen(activity, screenName, screenClass);
	}

	public static String getLanguageCode()
	{
		String lang = "IT";
		Locale locale = Locale.getDefault();
		// getDisplayLanguage() names the language in the default locale itself, so an Italian
		// locale yields "italiano" and maps to IT. Every other language maps to EN.
		if (!locale.getDisplayLanguage().toLowerCase().equals("italiano"))
			lang = "EN";
		return lang;
	}

	/**
	 * Genera un id univoco composto da 10 caratteri (lettere e numeri)
	 * @return Stringa che rappresenta l'id casuale
	 */
	public static String generateRandomId()
	{
		Random r = new Random();
		// The charset has 36 symbols: ten digits and 26 lowercase letters. Each of the 10
		// characters is drawn independently, giving 36^10 possible results, and nothing checks for
		// repeats.
		char[] charset = "0123456789qwertyuiopasdfghjklzxcvbnm".toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 10; i++)
		{
			char c = charset[r.nextInt(charset.length)];
			sb.append(c);
		}
		return sb.toString();
	}

	public static Calendar parseDateDotted(String input)
	{
		// Null and unparseable input both return the current time rather than null, so callers
		// cannot tell them apart from a real date of today.
		if (input == null)
			return Calendar.getInstance();

		Calendar c = Calendar.getInstance();
		String format = "dd.MM.yyyy";

		final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try
		{
			c.setTime(dateFormat.parse(input));
			return c;
		}
		catch (ParseException e)
		{
			return Calendar.getInstance();
		}
	}
}
