/*
 * Checks Util's formatting and parsing rules with the default locale fixed to US. setUp loads the
 * country table with Util.getCountryCode and keeps a shadow TelephonyManager, so each test can set
 * the SIM country and line number that the phone-number helpers read. The expected strings fix the
 * rules: a currency symbol per country, the national form of one's own number, a country prefix
 * shown only for other countries, and milliseconds taken from RFC 3339 fractions.
 */
package kr.co.obsavan.mobilecall.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import kr.co.obsavan.mobilecall.dto.Country;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	private Application app;
	private ShadowTelephonyManager phone;
	private HashMap<String, Country> countries;

	@Before
	public void setUp() {
		// The default locale is global to the JVM; it is set here so that grouping and "PM" come
		// out in US form.
		Locale.setDefault(Locale.US);
		app = RuntimeEnvironment.getApplication();
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		countries = Util.getCountryCode(app);
	}

	@Test
	public void amountsTakeTheCountrysCurrency() {
		// kr gets no decimals and US and PH get two; an empty amount gives 0.00, and a null
		// country gives grouping without a symbol.
		assertEquals("₩ 1,234,567", Util.getAmount("kr", "1234567"));
		assertEquals("$ 12.50", Util.getAmount("US", "12.5"));
		assertEquals("₱ 0.00", Util.getAmount("PH", ""));
		assertEquals("1,500", Util.getAmount(null, "1500"));
	}

	@Test
	public void ownNumberDropsTheCountryCodeOrKeepsTenUsDigits() {
		phone.setSimCountryIso("kr");
		// With the kr SIM the +82 prefix is dropped and a 0 is put back, so "+821012345678"
		// becomes "01012345678".
		phone.setLine1Number("+821012345678");
		assertEquals("01012345678", Util.getPhoneNumber(app, countries, false));
		phone.setSimCountryIso("us");
		phone.setLine1Number("12125550100");
		assertEquals("2125550100", Util.getPhoneNumber(app, countries, false));
		// A SIM country missing from the table gives an empty number.
		phone.setSimCountryIso("zz");
		assertEquals("", Util.getPhoneNumber(app, countries, false));
		// getMyPhoneNumber keeps the last ten digits of "12125550100" behind a 0; a seven-digit or
		// null line gives empty.
		assertEquals("02125550100", Util.getMyPhoneNumber(app));
		phone.setLine1Number("5550100");
		assertEquals("", Util.getMyPhoneNumber(app));
		phone.setLine1Number(null);
		assertEquals("", Util.getMyPhoneNumber(app));
	}

	@Test
	public void rfc3339FractionIsReadAsMilliseconds() {
		long second = Util.convert3339ToEpoch("2026-03-05T14:07:00Z");
		// The fraction is read as milliseconds: ".5" adds 500, and ".123456" keeps only the first
		// three digits, adding 123.
		assertEquals(second + 500, Util.convert3339ToEpoch("2026-03-05T14:07:00.5Z"));
		assertEquals(second + 123, Util.convert3339ToEpoch("2026-03-05T14:07:00.123456Z"));
	}

	@Test
	public void displayedNumberGetsTheCountryPrefixAbroadOnly() {
		phone.setSimCountryIso("us");
		// A number in the SIM's own country is shown as is; others get + and their code with the
		// leading 0 dropped.
		assertEquals("2125550100", Util.getDisplayPhoneNumber(app, countries, "US", "2125550100", false));
		assertEquals("+821012345678", Util.getDisplayPhoneNumber(app, countries, "kr", "01012345678", false));
		assertEquals("+639171234567", Util.getDisplayPhoneNumber(app, countries, "ph", "9171234567", false));
		assertEquals("", Util.getDisplayPhoneNumber(app, countries, "zz", "123", false));
	}

	@Test
	public void datesAndTimesFollowTheLocaleAndClockSetting() {
		Calendar c = Calendar.getInstance();
		// The seconds and milliseconds stay those of now, which does not change a minute-level
		// format.
		c.set(2026, Calendar.MARCH, 5, 14, 7);
		assertEquals("2:07 PM", Util.formatTime(app, c.getTimeInMillis()));
		assertEquals("3/5/26(Thu) 2:07 PM", Util.formatDateAndTime(app, c.getTimeInMillis(), true));
	}

	@Test
	public void tokensAreKeptOnceAndRemovedSingly() {
		String line = Util.addTokenToString(null, "a");
		line = Util.addTokenToString(line, "b");
		// Adding a token already present leaves the line unchanged, so it still holds 2 tokens.
		assertEquals(line, Util.addTokenToString(line, "a"));
		assertEquals(2, Util.getTokenCountFromString(line));
		assertEquals("b", Util.removeTokenFromString(line, "a"));
		// Removing the only token gives an empty string, not null.
		assertEquals("", Util.removeTokenFromString("b", "b"));
	}
}
