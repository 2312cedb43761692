/*
 * Tests the Me tab in MainActivity both logged out and logged in, profile editing on
 * MyInformationActivity, image upload for the avatar and background, and the product presentation
 * shown at start. Profile edits go through each row's dialog and wait for its toast. They are then
 * checked on the screen, in the saved preferences, and on the server through call. The fields a,
 * main and user are filled by login() and openMeTab() and read by server, open and opens, so those
 * helpers run only after their setup step. Sharing and the presentation tests swap test data into
 * the server or the share library and restore it in finally blocks.
 */
package com.synolix.lfy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.applib.utils.HXPreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.TestSupport;
import com.synolix.lfy.service.DownloadService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.synolix.lfy.TestSupport.started;
import static com.synolix.lfy.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab (MeFragment in MainActivity), my information, and the product presentation at start. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	private MyInformationActivity a;
	private MainActivity main;
	private String user;

	/** Posts a call to the lfy-api stand-in and returns its reply. */
	static JsonObject call(String name, String json) throws Exception {
		// Appends the call name and a trailing slash to the api path and parses the reply as a
		// JSON object; a reply that isn't an object throws.
		return JsonParser.parseString(TestSupport.post("http://203.0.113.10/lfy-api/" + name + "/", json)).getAsJsonObject();
	}

	/** Waits until the view shows a w x h picture (Picasso hands results over after 200 ms on the clock). */
	private static void shows(final Activity a, final int view, final int w, final int h) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the main looper clock forward 100 ms, so the delayed hand-over
				// eventually runs.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Drawable d = ((ImageView) a.findViewById(view)).getDrawable();
				// The bitmap's size is checked as well as its type, so an earlier picture or a
				// placeholder of another size doesn't pass.
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == w
						&& ((BitmapDrawable) d).getBitmap().getHeight() == h;
			}
		});
	}

	private static String text(Activity x, int id) {
		return ((TextView) x.findViewById(id)).getText().toString();
	}

	/**
	 * Reads one field of the user's record from the server; an absent field gives null, which is
	 * how unbinding the mobile number is checked.
	 */
	private String server(String field) throws Exception {
		JsonObject u = call("getUserByUsername", "{\"token\":\"" + LfyApplication.getInstance().getToken()
				+ "\",\"username\":\"" + user + "\"}").getAsJsonObject("data");
		return u.has(field) ? u.get(field).getAsString() : null;
	}

	/**
	 * Clearing the recorded toasts first leaves only the toasts shown after this click; the dialog
	 * the row opened is returned.
	 */
	private AlertDialog open(int row) {
		ShadowToast.reset();
		a.findViewById(row).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Types into the dialog's field, confirms, and waits for the expected toast.
	 */
	private void ok(AlertDialog d, int field, String text, String answer) throws Exception {
		((EditText) d.findViewById(field)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast(answer);
	}

	/**
	 * Fills in the old and the repeated password, then sets the new one through ok; that field's
	 * id, tv_dialog_new_userpwd, is shared with the nickname and signature dialogs.
	 */
	private void password(String old, String pw, String again, String answer) throws Exception {
		AlertDialog d = open(R.id.rl_password);
		((EditText) d.findViewById(R.id.tv_dialog_old_userpwd)).setText(old);
		((EditText) d.findViewById(R.id.tv_dialog_new_reuserpwd)).setText(again);
		ok(d, R.id.tv_dialog_new_userpwd, pw, answer);
	}

	/**
	 * Builds a fresh MainActivity and switches to the Me tab; idling the looper lets the tab
	 * content load.
	 */
	private void openMeTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_me).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Consumes the next started activity; from must be null where no extra is expected.
	 */
	private void opens(int id, Class<?> screen, String from) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(from, intent.getStringExtra("from"));
	}

	@Test
	public void loggedOutMeTabAsksForLogin() throws Exception {
		StubServer.start();
		openMeTab();
		// Logged out, the tab shows placeholder name and signature texts and hides the sex icon.
		assertEquals("未登录", text(main, R.id.tv_username));
		assertEquals("个性签名", text(main, R.id.sss));
		assertEquals(View.GONE, main.findViewById(R.id.iv_sex).getVisibility());
		// Collection and avatar both lead to login with a from naming where to go next, the same
		// values LoginTest maps to screens; collection also shows a toast.
		opens(R.id.rl_me_collect, LfyLoginActivity.class, "toCollectionActivity");
		assertEquals("您未登录，请登录...", ShadowToast.getTextOfLatestToast());
		opens(R.id.iv_userlog, LfyLoginActivity.class, "ChangeAvatar");
		opens(R.id.iv_setting, LfySettingActivity.class, null);
		opens(R.id.rl_me_about, AboutActivity.class, null);
		opens(R.id.rl_me_download, ProductPresentationActivity.class, null);
		// nothing downloaded: the presentation gives way to the main screen
		opensMain(Robolectric.buildActivity(ProductPresentationActivity.class).setup().get());
	}

	/**
	 * A new account for each test keeps profile state from carrying over between tests.
	 */
	private void login() throws Exception {
		user = TestSupport.account();
		TestSupport.login(user, "pw");
		a = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
	}

	@Test
	public void profileChangesReachServerAndMeTab() throws Exception {
		login();
		// An empty nickname is refused with a toast.
		ok(open(R.id.rl_nickname), R.id.tv_dialog_new_userpwd, "", "账户名不能为空");
		ok(open(R.id.rl_nickname), R.id.tv_dialog_new_userpwd, "小龙", "昵称修改成功");
		assertEquals("小龙", text(a, R.id.tv_nickname));
		assertEquals("小龙", HXPreferenceUtils.getInstance().getCurrentUserNick());
		assertEquals("小龙", server("nickname"));
		ok(open(R.id.rl_Signature), R.id.tv_dialog_new_userpwd, "学无止境", "个性签名修改成功");
		assertEquals("学无止境", text(a, R.id.tv_Signature));
		assertEquals("学无止境", server("signature"));
		// The sex dialog's rows react to a touch-down event rather than a click, so an ACTION_DOWN
		// is dispatched at (1,1); going m then f leaves the profile female, as the Me tab check
		// later expects.
		for (String sex : new String[] { "m", "f" }) {
			open(R.id.rl_sex).findViewById(sex.equals("f") ? R.id.rl_girl : R.id.rl_boy)
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			toast("性别修改成功");
			assertEquals(sex.equals("f") ? "女" : "男", text(a, R.id.tv_sex));
			assertEquals(sex, HXPreferenceUtils.getInstance().getCurrentUserSex());
			assertEquals(sex, server("sex"));
		}

		// A 5-digit number is refused, an 11-digit number binds, and an empty one unbinds,
		// clearing the screen, the preference and the server field.
		ok(open(R.id.rl_mobile), R.id.edt_dialog_mobile, "12345", "手机号无效！");
		ok(open(R.id.rl_mobile), R.id.edt_dialog_mobile, "13912345678", "手机号绑定成功");
		assertEquals("13912345678", text(a, R.id.tv_mobile));
		assertEquals("13912345678", server("telphone"));
		ok(open(R.id.rl_mobile), R.id.edt_dialog_mobile, "", "手机号已解除绑定");
		assertEquals("", text(a, R.id.tv_mobile));
		assertNull(HXPreferenceUtils.getInstance().getCurrentUserMobile());
		assertNull(server("telphone"));

		// Each refused change leaves the server password as "pw", which is checked before the
		// successful change: a wrong old password, fewer than six characters, and a mismatched
		// repeat.
		password("wrong", "secret1", "secret1", "原密码错误");
		password("pw", "short", "short", "密码不少于6位！");
		password("pw", "secret1", "secret2", "二次输入的密码不同！");
		assertTrue(StubServer.start().api.checkPassword(user, "pw"));
		password("pw", "secret1", "secret1", "密码修改成功");
		assertTrue(StubServer.start().api.checkPassword(user, "secret1"));
		// The app's stored password must follow the change.
		assertEquals("secret1", LfyApplication.getInstance().getPassword());

		// the QR code reads as the user name
		a.findViewById(R.id.rl_code).performClick();
		Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		// The pixels are copied into an int array and handed to the QR reader through a binarizer;
		// decode throws if it finds no code.
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		assertEquals(user, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

		// Back on the Me tab, the edited nickname, signature and female icon show, and the avatar
		// and collection rows now open their screens directly instead of login.
		openMeTab();
		assertEquals("小龙", text(main, R.id.tv_username));
		assertEquals("学无止境", text(main, R.id.sss));
		assertEquals(R.drawable.sex_girl, shadowOf(((ImageView) main.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
		opens(R.id.iv_userlog, MyInformationActivity.class, null);
		opens(R.id.rl_me_collect, CollectionActivity.class, null);

		// the code hides the share row; its popup still posts to each platform
		UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, Collections.<String, Object>singletonMap("openid", "q1"));
		try {
			main.findViewById(R.id.rl_me_share).performClick();
			PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
			for (int row : new int[] { R.id.ll_weixin, R.id.ll_friends, R.id.ll_qq, R.id.ll_qq_zone, R.id.ll_weibo }) {
				popup.getContentView().findViewById(row).performClick();
				assertEquals("开始分享.", ShadowToast.getTextOfLatestToast());
				// Idling the looper delivers the share result after the start toast.
				ShadowLooper.idleMainLooper();
				assertEquals(row == R.id.ll_qq ? "分享成功." : "分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, null);
		}
	}

	/** Picks a picture in the album, crops it and waits until the uploaded one shows. */
	private void picture(int row, int view, int size) throws Exception {
		a.findViewById(row).performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.albums).performClick();
		ShadowActivity s = shadowOf(a);
		// The album pick returns a fixed content URI, and the crop request that follows must ask
		// for an output width equal to size.
		Intent pick = s.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = s.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(size, crop.getIntExtra("outputX", 0));
		// The crop result is size by size/2, for example 150 by 75, so the picture shown can be
		// recognised by its dimensions.
		Bitmap picked = Bitmap.createBitmap(size, size / 2, Bitmap.Config.ARGB_8888);
		s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		shows(a, view, size, size / 2);
	}

	@Test
	public void uploadedAvatarAndBackgroundShow() throws Exception {
		login();
		picture(R.id.rl_avatar, R.id.iv_avatar, 150);
		// After the upload, the stored avatar URL must be the server's images path followed by the
		// file name the server recorded.
		assertEquals("http://203.0.113.10/lfy-api/images/" + server("imagepath"), HXPreferenceUtils.getInstance().getCurrentUserAvatar());
		picture(R.id.rl_background, R.id.iv_background, 360);
		assertEquals("http://203.0.113.10/lfy-api/images/" + server("backphoto"), HXPreferenceUtils.getInstance().getCurrentUserBackground());
		openMeTab();
		// The Me tab must show the same uploaded pictures at their cropped sizes.
		shows(main, R.id.iv_userlog, 150, 75);
		shows(main, R.id.iv_me_img, 360, 180);
	}

	/**
	 * The presentation finishes itself after starting MainActivity.
	 */
	private static void opensMain(Activity p) {
		assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	@Test
	public void presentationIsDownloadedThenShownOnTheNextStart() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 48 by 30 JPEG is served as the presentation image, and that size is checked once it is
		// shown.
		Bitmap.createBitmap(48, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		StubServer.start().api.setPresentation("spring.jpg", jpeg.toByteArray());
		try {
			// With isFirstIn set to false in first_pref, the splash screen is expected to start
			// the download service for the presentation image.
			app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(app).peekNextStartedService() != null;
				}
			});
			Intent download = shadowOf(app).getNextStartedService();
			assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
			assertEquals("http://203.0.113.1/lfy-api/images/spring.jpg", download.getStringExtra("image_path"));
			// The service is run by hand with startId 1, and success is recorded in the
			// preferences as the file name.
			Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "spring.jpg".equals(HXPreferenceUtils.getInstance().getDownloadServiceSuccess());
				}
			});
			started(splash);

			// On a second start, with the image downloaded, splash opens the presentation and
			// starts no further download.
			Intent intent = started(Robolectric.buildActivity(SplashActivity.class).setup().get());
			assertEquals(ProductPresentationActivity.class.getName(), intent.getComponent().getClassName());
			assertNull(shadowOf(app).getNextStartedService());
			ProductPresentationActivity p = Robolectric.buildActivity(ProductPresentationActivity.class, intent).setup().get();
			shows(p, R.id.iv_background, 48, 30);
			// One second on the clock must change the skip label, which starts with the skip text,
			// so it counts down.
			String before = text(p, R.id.tv_skip);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue(before + " then " + text(p, R.id.tv_skip), before.startsWith("跳过") && !before.equals(text(p, R.id.tv_skip)));
			// Skip goes to the main screen at once, and a second instance left alone for four
			// seconds also goes there.
			p.findViewById(R.id.rl_skip).performClick();
			opensMain(p);

			p = Robolectric.buildActivity(ProductPresentationActivity.class, intent).setup().get();
			ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
			opensMain(p);
		} finally {
			// Clearing the presentation keeps other tests on the path where nothing was
			// downloaded.
			StubServer.start().api.setPresentation(null, null);
		}
	}
}
