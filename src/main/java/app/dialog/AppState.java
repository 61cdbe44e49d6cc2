/*
 * Process-wide mutable state held in public static fields: identity strings, sort order, group and
 * template selection, status flags, three timestamps and six cached model lists. The static
 * initializer runs once at class load so that the timestamps and lists are non-null from the
 * start. clearPreferences then resets a subset of these fields and deletes the matching keys from
 * one SharedPreferences file. Any later read of those keys from preferences therefore finds
 * nothing.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.Coach;
import app.model.Contact;
import app.model.DateRecord;
import app.model.MatchGroup;
import app.model.Message;
import app.model.StateOption;
import app.tableparser.TableLayoutParser;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AppState {
	public static boolean syncPending;
	public static boolean refreshPending;
	public static boolean ready;
	public static boolean loading;
	public static String deviceId;
	public static String licenceKey;
	public static String userCode;
	public static String userName;
	public static int previewDays;
	public static Integer groupHashCode;
	public static String statusMessage;
	public static SortOrder sorting;
	public static Integer groupId;
	public static int datesMaxRows;
	public static String template;
	public static Integer groupMatch;
	public static TableLayoutParser templateDetail;
	public static Integer templateDetailHashCode;
	public static TableLayoutParser templateDetailList;
	public static String sections;
	public static boolean documentsEnabled;
	public static boolean useFieldColors;
	public static boolean ownDates;
	public static int count;
	public static boolean datesLimited;
	public static Date lastSync;
	public static Date lastUpdate;
	public static Date lastFetch;

	public static List<DateRecord> dates;
	public static List<Message> messages;
	public static List<Coach> coaches;
	public static List<MatchGroup> matchGroups;
	public static List<StateOption> stateOptions;
	public static List<Contact> contacts;

	static {
		// All three timestamps start as the class-load time, so they are never null and read as
		// that moment until something assigns them.
		lastSync = new Date();
		lastUpdate = new Date();
		lastFetch = new Date();

		// Lists are never null after class load; each starts as the same shared CollectionsKt.emptyList() object.
		dates = CollectionsKt.emptyList();
		messages = CollectionsKt.emptyList();
		coaches = CollectionsKt.emptyList();
		matchGroups = CollectionsKt.emptyList();
		stateOptions = CollectionsKt.emptyList();
		contacts = CollectionsKt.emptyList();
	}

	public static boolean isReady() {
		return ready;
	}

	/**
	 * Clears the user's login, sorting, group and template state in memory and in preferences.
	 * deviceId, the flags, the timestamps, messages, stateOptions and contacts keep their
	 * values.
	 */
	public static void clearPreferences(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		// The fields listed as kept are not the only ones left alone: sections,
		// templateDetailList, groupHashCode, statusMessage, datesMaxRows and count are also not
		// reset in memory.
		licenceKey = null;
		userCode = null;
		userName = null;
		sorting = null;
		// previewDays is a primitive, so zero is its reset value, while the boxed fields use null.
		previewDays = 0;
		groupId = null;
		template = null;
		groupMatch = null;
		templateDetail = null;
		templateDetailHashCode = null;
		// The lists go back to empty, not null, which keeps the invariant set up at class load.
		dates = CollectionsKt.emptyList();
		coaches = CollectionsKt.emptyList();
		matchGroups = CollectionsKt.emptyList();

		// The file name must match the one these keys are written under, or the removals have no
		// effect.
		SharedPreferences settings = context.getSharedPreferences("GERNERAL", Context.MODE_PRIVATE);
		// All removals go through one editor and the apply() below, which updates the in-memory
		// preferences at once and writes them to disk in the background.
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("LicenceKey");
		editor.remove("UserCode");
		editor.remove("UserName");
		editor.remove("Sections");
		editor.remove("Sorting");
		editor.remove("PreviewDays");
		editor.remove("GroupMatch");
		editor.remove("Template");
		editor.remove("TemplateHashCode");
		editor.remove("TemplateDetail");
		editor.remove("TemplateDetailHashCode");
		editor.apply();
	}
}
