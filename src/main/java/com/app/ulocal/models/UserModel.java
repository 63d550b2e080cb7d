/*
 * Plays two roles: a plain holder whose field names form the JSON keys, and a set of static
 * helpers that change or read USERS rows through UserDao. The three write helpers share
 * inTransaction, which takes the helper's writable database, runs one UserDao call inside a
 * transaction and always closes the database afterwards. getUserById reads without a transaction
 * and also closes the database once done. Each helper opens and closes on its own, so callers need
 * only a Context.
 */
package com.app.ulocal.models;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.ulocal.db.DbHelper;
import com.app.ulocal.db.UserDao;
import com.app.ulocal.utils.Logger;

import java.util.List;

/**
 * A user as the server sends and receives it (field names are the JSON keys), plus static helpers
 * that run UserDao calls against the shared database in ChatModel's way.
 */
public class UserModel {
	private String userId;
	private String firstName;
	private String lastName;
	private String emailId;
	private String password;
	private String confirmPassword;
	private String timeZone;
	private String facebookId;
	private String twitterId;
	private String profileImageURL;
	private String profileThumbImageURL;
	private String apiSessionKey;
	private String registrationProcessCompleted;
	private boolean isActive;
	private ApnsDeviceModel apnsDeviceModel;
	// Profile fields of ProfileActivity; null ones are left out of the request.
	private Integer age;
	/**
	 * Filled from SaveBtnListener's split of the location field; state is "" when no comma was
	 * typed.
	 */
	private String city;
	private String state;
	/**
	 * Server id from the Language table, taken from the selected spinner position.
	 */
	private String languageId;
	/**
	 * Server id of the interest the user is best at, taken from the advice spinner.
	 */
	private String bestAt;
	/**
	 * Each entry pairs an interest id with the user's free text, which is carried in interestType.
	 */
	private List<UserInterestModel> interestIdList;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getTwitterId() {
		return twitterId;
	}

	public void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}

	public String getProfileThumbImageURL() {
		return profileThumbImageURL;
	}

	public void setProfileThumbImageURL(String profileThumbImageURL) {
		this.profileThumbImageURL = profileThumbImageURL;
	}

	public String getApiSessionKey() {
		return apiSessionKey;
	}

	/**
	 * "true" or "false" as text.
	 */
	public String getRegistrationProcessCompleted() {
		return registrationProcessCompleted;
	}

	/**
	 * JSON key isActive; false for a deactivated account.
	 */
	public boolean isActive() {
		return isActive;
	}

	public void setApnsDeviceModel(ApnsDeviceModel apnsDeviceModel) {
		this.apnsDeviceModel = apnsDeviceModel;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public void setBestAt(String bestAt) {
		this.bestAt = bestAt;
	}

	public void setInterestIdList(List<UserInterestModel> interestIdList) {
		this.interestIdList = interestIdList;
	}

	/**
	 * USERS keeps one row per user id, so saving a known user replaces its row.
	 */
	public static boolean saveUser(Context context, final UserModel userModel) {
		// Returns false when the DAO call throws an SQLException; the transaction is then rolled
		// back and nothing is saved.
		return inTransaction(context, new UserDaoWork() {
			public void run(UserDao userDao) {
				userDao.saveUser(userModel);
			}
		});
	}

	/**
	 * Returns null when no row has this id. The stored row gives the user id, the joined name (as
	 * first name), the thumbnail URL and the Facebook id.
	 */
	public static UserModel getUserById(Context context, String userId) {
		// Reads through the shared helper's database without a transaction and closes it after the
		// single lookup.
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getReadableDatabase();
		UserDao userDao = new UserDao(db);
		UserModel userModel = userDao.getUserById(userId);
		db.close();
		return userModel;
	}

	public static boolean truncateUsers(Context context) {
		// Empties USERS in one transaction; the result is false, with no rows removed, when the
		// delete throws an SQLException.
		return inTransaction(context, new UserDaoWork() {
			public void run(UserDao userDao) {
				userDao.truncateUsersTable();
			}
		});
	}

	public static boolean deleteUser(Context context, final UserModel userModel) {
		// The UserDao call runs as all or nothing inside one transaction.
		return inTransaction(context, new UserDaoWork() {
			public void run(UserDao userDao) {
				userDao.deleteUser(userModel);
			}
		});
	}

	/**
	 * One unit of UserDao work; inTransaction supplies a dao bound to its open database.
	 */
	private interface UserDaoWork {
		void run(UserDao userDao);
	}

	/**
	 * Runs the work in one transaction of the shared database, then closes it, as ChatModel does.
	 */
	private static boolean inTransaction(Context context, UserDaoWork work) {
		// Becomes true only when the work returns normally.
		boolean isSuccess = false;
		SQLiteDatabase db = DbHelper.sharedDbHelper(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			work.run(new UserDao(db));
			// Marked successful only after run returns, so a thrown exception leaves the
			// transaction unmarked and endTransaction rolls it back.
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		} finally {
			db.endTransaction();
			// The database is closed after every call, whether it succeeded or not.
			db.close();
		}
		return isSuccess;
	}
}
