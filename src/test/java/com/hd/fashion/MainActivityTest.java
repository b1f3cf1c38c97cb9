/*
 * Drives the editor end to end under native graphics, so bitmaps, drawing and pixel reads are real
 * and tests can assert colours. Each test starts a fresh content server that feeds the sticker,
 * tattoo, border, background and texture pickers. Screens the editor starts for a result
 * (keyboard, crop, shayari browser, share) never run; answer() replies for them through
 * Robolectric's shadow. open builds the activity from extra pairs and waits for its background
 * bitmap. The helpers then act as a user would (drags, seek-bar key steps, colour-wheel touches,
 * dialog buttons) and idle the main looper so posted work lands before each assertion.
 */
package com.hd.fashion;

import static com.hd.fashion.TestSupport.click;
import static com.hd.fashion.TestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.snapTextView.SnapTextView;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.colorpicker.ColorShape;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.entity.ImageEntityView;
import com.syteria.name.photo.editor.entity.TextEntityView;
import com.syteria.name.photo.editor.util.AppUtils;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22-J34: the editor driven as a user does, with the pickers served by the content server and the other screens' results fed back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServerWithAppData();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    /**
     * Extras are read as key/value pairs. For example, open("image_path", p, "crop_path", p) adds
     * two extras; an odd count fails with an index error. The wait on shown() makes sure the
     * background has been decoded before the caller touches anything.
     */
    private MainActivity open(String... extras) throws Exception {
        Intent intent = new Intent(context, MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(Idle.until(() -> shown(activity) != null));
        return activity;
    }

    private static Bitmap shown(Activity activity) {
        ImageView background = activity.findViewById(R.id.img_bg);
        // Gives null until img_bg holds a BitmapDrawable, which is what open waits on.
        return background.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) background.getDrawable()).getBitmap() : null;
    }

    /** Opens a picker with its button and taps its picture at position; back in the editor once the picker is gone. */
    private static void pick(Activity activity, int button, int list, int picture, int position) throws InterruptedException {
        click(activity, button);
        assertTrue(Idle.until(() -> activity.findViewById(list) != null));
        TestSupport.tapBeforeRelayout(activity.findViewById(list), position, picture); // let go while the list refreshes
        // The real tap on the same row once the list has settled.
        TestSupport.row(activity.findViewById(list), position).findViewById(picture).performClick();
        // The picker has closed only when its list view has left the hierarchy, and the fragment
        // container must then be hidden too.
        assertTrue(Idle.until(() -> activity.findViewById(list) == null));
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_container).getVisibility());
    }

    /** The screen the editor started last, answered with data. */
    private static Intent answer(Activity activity, Intent data) {
        // Takes the oldest started-for-result intent not yet consumed, replies to it with
        // RESULT_OK and data (null is allowed, as in the save test), and idles so that
        // onActivityResult's work lands. The started intent is returned so callers can check its
        // target and extras.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        shadowOf(activity.getMainLooper()).idle();
        return started.intent;
    }

    private static Intent text(String text) {
        // The keyboard screen returns the typed text under edit_text_path.
        return new Intent().putExtra("edit_text_path", text);
    }

    private static AlertDialog dialog() {
        // The cast fails if the latest dialog is not an AlertDialog, which catches a wrong dialog
        // early.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Idles so that work the button posts finishes before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the open colour dialog's wheel on its right edge (full saturation, hue 0), presses OK and gives the colour picked. */
    private static int pickColour() {
        // The wheel is found by walking the dialog's view tree, since it has no id to look up.
        ColorShape wheel = find(dialog().getWindow().getDecorView(), ColorShape.class);
        // Only ACTION_DOWN is sent, at x = width - 1 and mid-height. The background test expects
        // this touch to give Color.RED.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f, 0));
        press(DialogInterface.BUTTON_POSITIVE);
        // Read after OK, so callers compare what the editor applied with the colour the wheel
        // reported.
        return wheel.getSelectedColor();
    }

    /**
     * Depth-first search in child order that checks the view itself first. It returns the first
     * match or null; a leaf that does not match yields null straight away.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags the entity by (20, 10) with one finger; the touch also selects it. */
    private static void drag(View entity) {
        // All three events share one timestamp. The move from (5, 5) to (25, 15) is the (20, 10)
        // delta the tests then expect as translation.
        long now = SystemClock.uptimeMillis();
        entity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        entity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 25, 15, 0));
        entity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 25, 15, 0));
        // Idles so that the selection callbacks the touch triggers have shown their panels before
        // assertions.
        shadowOf(entity.getContext().getMainLooper()).idle();
    }

    /** One step down on the seek bar by key, as a user moves it. */
    private static void stepDown(Activity activity, int id) {
        SeekBar bar = activity.findViewById(id);
        // The minus key lowers progress by one key increment through the seek bar's normal change
        // listener, just as a drag would.
        bar.onKeyDown(KeyEvent.KEYCODE_MINUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS));
    }

    private static void chooseFont(String name) {
        AlertDialog fonts = dialog();
        int position = 0;
        // Linear search by item text. A name not in the list runs past the end and the adapter
        // throws.
        while (!name.equals(fonts.getListView().getAdapter().getItem(position))) {
            position++;
        }
        fonts.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FrameLayout stickers(Activity activity) {
        // Text and image entities are added here as children. Child order is drawing order, which
        // the bring-to-front checks use.
        return activity.findViewById(R.id.main_sticker_view);
    }

    private static TextEntityView addText(Activity activity, String text) throws InterruptedException {
        FrameLayout stickers = stickers(activity);
        int count = stickers.getChildCount();
        click(activity, R.id.img_add_text);
        // The keyboard screen is answered at once with the given text. The new entity is expected
        // as the last child, at the old count.
        Intent keyboard = answer(activity, text(text));
        assertEquals(CustomKeyboardActivity.class.getName(), keyboard.getComponent().getClassName());
        assertTrue(Idle.until(() -> stickers.getChildCount() == count + 1));
        TextEntityView entity = (TextEntityView) stickers.getChildAt(count);
        assertEquals(text, entity.getText().toString());
        return entity;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void opensWithAPhotoATextOrTheDefaultBackgroundFittedToTheFrame() throws Exception {
        MainActivity plain = open();
        // The frame's parent is the editing area whose width the background must fill.
        View area = (View) plain.findViewById(R.id.frm_main).getParent();
        int width = area.getWidth();
        Bitmap square = shown(plain);
        assertEquals(width, square.getWidth());
        assertEquals(width, square.getHeight());
        // The frame becomes a width × width square, and the default background is stretched to
        // fill it.
        assertEquals(width, plain.findViewById(R.id.frm_main).getLayoutParams().height);
        Bitmap drawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_background);
        assertEquals(drawable.getPixel(32, 32), square.getPixel(width / 2, width / 2));

        // A 200 × 100 picture is fitted to the width with its 2:1 ratio kept; for example, a width
        // of 320 gives 320 × 160.
        String path = picture(200, 100, Color.RED);
        Bitmap wide = shown(open("image_path", path, "crop_path", path));
        assertEquals(width, wide.getWidth());
        assertEquals(width / 2, wide.getHeight());

        MainActivity withText = open("text_path", "Hello");
        // text_path puts the text in as the first and only entity.
        assertTrue(Idle.until(() -> stickers(withText).getChildCount() == 1));
        assertEquals("Hello", ((TextView) stickers(withText).getChildAt(0)).getText().toString());
    }

    @Test
    public void backgroundComesFromTheDeviceThroughCropFromTheBackgroundPickerOrIsASolidColour() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.img_add_phoho);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers a fake content URI whose stream is a real 200 × 100 picture, standing for the
        // device's gallery.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new FileInputStream(picture(200, 100, Color.RED)));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        String cropped = picture(100, 100, Color.GREEN);
        Intent crop = answer(activity, new Intent().putExtra("crop_path", cropped).putExtra("image_path", cropped));
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Before starting crop, the editor copies the picked content to a file and passes its path
        // as image_uri. The crop answer then sets the green background.
        assertTrue(new File(crop.getStringExtra("image_uri")).length() > 0);
        assertTrue(Idle.until(() -> shown(activity).getPixel(0, 0) == Color.GREEN));
        // content that is no picture: the not-found toast, and no crop
        click(activity, R.id.img_add_phoho);
        Uri notPicture = Uri.parse("content://media/external/images/media/8");
        shadowOf(context.getContentResolver()).registerInputStream(notPicture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Bytes that do not decode as a picture give the not-found toast, and no crop screen is
        // started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(notPicture));
        assertEquals(context.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        click(activity, R.id.img_add_bg_background);
        assertTrue(Idle.until(() -> activity.findViewById(R.id.list_shayari_background_category) != null));
        RecyclerView categories = activity.findViewById(R.id.list_shayari_background_category);
        // The background picker's second category is Colours, which holds three backgrounds.
        assertEquals("Colours", ((TextView) TestSupport.row(categories, 1).findViewById(R.id.txt_shayari_background)).getText().toString());
        RecyclerView backgrounds = activity.findViewById(R.id.list_shayari_background);
        assertTrue(Idle.until(() -> backgrounds.getAdapter().getItemCount() == 3));
        // Tapping a background closes the picker and sets it as the editor's background.
        TestSupport.row(backgrounds, 1).findViewById(R.id.img_shayari_background).performClick();
        assertTrue(Idle.until(() -> shown(activity).getPixel(0, 0) == 0xFF285AD2));
        assertEquals(View.GONE, visibility(activity, R.id.fragment_container));

        click(activity, R.id.img_add_bg_color);
        assertEquals(Color.RED, pickColour());
        assertTrue(Idle.until(() -> shown(activity).getPixel(10, 10) == Color.RED));
    }

    @Test
    public void filterDrawerListsFiltersWithThumbnailsATapFiltersThePhotoAndNormalRestoresIt() throws Exception {
        String path = picture(200, 100, Color.RED);
        MainActivity activity = open("image_path", path, "crop_path", path);
        click(activity, R.id.img_main_effects);
        assertEquals(View.VISIBLE, visibility(activity, R.id.effect_drawer));
        RecyclerView filters = activity.findViewById(R.id.list_filters);
        // The filter drawer lists 11 entries with Normal first. Thumbnails load asynchronously, so
        // the row 1 thumbnail is awaited.
        assertTrue(Idle.until(() -> filters.getAdapter().getItemCount() == 11));
        assertEquals("Normal", ((TextView) TestSupport.row(filters, 0).findViewById(R.id.txt_filter_name)).getText().toString());
        ImageView thumbnail = TestSupport.row(filters, 1).findViewById(R.id.img_filters);
        assertTrue(Idle.until(() -> thumbnail.getDrawable() instanceof BitmapDrawable));

        // Taken before row 1 is tapped, so this is a view from the old layout.
        View normal = TestSupport.row(filters, 0).findViewById(R.id.lay_filters);
        TestSupport.row(filters, 1).findViewById(R.id.lay_filters).performClick();
        normal.performClick(); // a second tap before the list is laid out again is let go
        // Pure red read as rgb(255, 40, 40) shows that filter 1 was applied and the stale Normal
        // tap had no effect.
        assertEquals(Color.rgb(255, 40, 40), shown(activity).getPixel(5, 5));
        // A Normal tap on the current layout restores the original pixels exactly.
        TestSupport.row(filters, 0).findViewById(R.id.lay_filters).performClick();
        assertEquals(Color.RED, shown(activity).getPixel(5, 5));
        click(activity, R.id.img_close_effect);
        assertEquals(View.GONE, visibility(activity, R.id.effect_drawer));
    }

    @Test
    public void stickerPickerAddsAMovableStickerWithTintResetBringToFrontAndOpacity() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.img_add_sticker);
        assertTrue(Idle.until(() -> activity.findViewById(R.id.list_sticker_category) != null));
        // The category tap made during the refresh is dropped, so back closes the picker before
        // the real pick.
        TestSupport.tapBeforeRelayout(activity.findViewById(R.id.list_sticker_category), 0, R.id.txt_sticker_category); // let go while the list refreshes
        activity.onBackPressed();
        pick(activity, R.id.img_add_sticker, R.id.list_sticker, R.id.img_sticker, 0);
        assertTrue(Idle.until(() -> stickers(activity).getChildCount() == 1));
        ImageEntityView sticker = (ImageEntityView) stickers(activity).getChildAt(0);
        // Dragging both moves the sticker and selects it, which shows the sticker bar and the
        // image edit panel.
        drag(sticker);
        assertEquals(20f, sticker.getTranslationX(), 0.01f);
        assertEquals(10f, sticker.getTranslationY(), 0.01f);
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_edit_sticker));
        assertEquals(View.VISIBLE, visibility(activity, R.id.main_motion_image_entity_edit_panel));

        click(activity, R.id.image_entity_color_change);
        // The picked colour becomes the sticker's layer colour and is applied as a colour filter;
        // reset removes the filter.
        assertEquals(pickColour(), sticker.getLayerColor());
        assertNotNull(sticker.getColorFilter());
        click(activity, R.id.image_entity_color_reset);
        assertNull(sticker.getColorFilter());
        stepDown(activity, R.id.sb_alpha);
        // The view's alpha follows the layer alpha over 255; for example, a layer alpha of 127
        // gives 127 / 255 ≈ 0.498.
        assertEquals(sticker.getLayerAlpha() / 255f, sticker.getAlpha(), 0.001f);
        assertTrue(sticker.getLayerAlpha() < 255);

        pick(activity, R.id.img_add_sticker, R.id.list_sticker, R.id.img_sticker, 1);
        assertTrue(Idle.until(() -> stickers(activity).getChildCount() == 2));
        // The second sticker is on top; dragging the first again reselects it so bring-to-front
        // acts on it and moves it to the last index.
        drag(sticker);
        click(activity, R.id.image_entity_bring_front);
        assertEquals(sticker, stickers(activity).getChildAt(1));
    }

    @Test
    public void aStickerCategoryTappedTwiceQuicklyShowsItsStickersOnce() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.img_add_sticker);
        RecyclerView list = TestSupport.list(activity, R.id.list_sticker, 2);
        // changes[0] counts the list's updates, read by the waits below.
        int[] changes = TestSupport.changes(list);
        View second = TestSupport.row(activity.findViewById(R.id.list_sticker_category), 1).findViewById(R.id.txt_sticker_category);
        second.performClick();
        assertTrue(Idle.until(() -> changes[0] == 1));

        // Holds the task pool so both quick taps are queued before either load runs. Once
        // released, the list must still hold the category's two stickers, not a doubled set.
        CountDownLatch pool = TestSupport.holdTaskPool();
        second.performClick();
        second.performClick();
        pool.countDown();
        assertTrue(Idle.until(() -> changes[0] == 3));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aPickersFailedFetchForAnotherCategoryStoresNothingUnderIt() throws Exception {
        MainActivity activity = open();
        // Each row lists the open button, the picture list, the category list and the category
        // title view.
        int[][] pickers = {{R.id.img_add_sticker, R.id.list_sticker, R.id.list_sticker_category, R.id.txt_sticker_category},
                {R.id.img_add_bg_background, R.id.list_shayari_background, R.id.list_shayari_background_category, R.id.txt_shayari_background}};
        for (int[] picker : pickers) {
            click(activity, picker[0]);
            TestSupport.list(activity, picker[1], 2); // the first category, from the server
            // Stopped after the first category has loaded, so only the second category's fetch
            // fails.
            server.stop();
            int shown = ShadowDialog.getShownDialogs().size();
            TestSupport.row(activity.findViewById(picker[2]), 1).findViewById(picker[3]).performClick();
            assertTrue(Idle.untilLoaded(shown, 3)); // the store, the request, then the parse of what it left
            activity.onBackPressed();
            // A new server replaces the stopped one for the next picker and for the @After hook.
            server = TestSupport.startServer();
        }
        FavouritesStore store = new FavouritesStore(context);
        // Neither failed fetch left entries under "2" in the store.
        assertEquals(List.of(), store.getStickers("2"));
        assertEquals(List.of(), store.getBackgrounds("2"));
    }

    @Test
    public void aPickerClosedWhileItLoadsClosesItsProgressAndOpensAgain() throws Exception {
        MainActivity activity = open();
        // Each row lists the open button, the picture list and the picture view tapped in it.
        int[][] pickers = {{R.id.img_add_sticker, R.id.list_sticker, R.id.img_sticker},
                {R.id.img_add_tattoos, R.id.list_tattoos, R.id.img_tattoos},
                {R.id.img_add_border, R.id.list_border, R.id.img_border},
                {R.id.img_add_bg_background, R.id.list_shayari_background, R.id.img_shayari_background}};
        for (int[] picker : pickers) {
            // its stored-pictures lookup ends only once the picker is gone
            CountDownLatch pool = TestSupport.holdTaskPool();
            click(activity, picker[0]);
            // The picker's progress dialog is showing while the held lookup waits.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Back while loading dismisses that progress at once.
            activity.onBackPressed();
            assertFalse(progress.isShowing());
            // Idling first runs the close fully while the lookup is still blocked. Releasing the
            // pool afterwards lets the lookup finish with no picker open, and the reopened picker
            // must still work.
            shadowOf(activity.getMainLooper()).idle();
            pool.countDown();
            pick(activity, picker[0], picker[1], picker[2], 1);
        }
    }

    @Test
    public void tattooPickerAddsAMovableImage() throws Exception {
        MainActivity activity = open();
        pick(activity, R.id.img_add_tattoos, R.id.list_tattoos, R.id.img_tattoos, 1);
        assertTrue(Idle.until(() -> stickers(activity).getChildCount() == 1));
        ImageEntityView tattoo = (ImageEntityView) stickers(activity).getChildAt(0);
        // The tattoo keeps the served bitmap's width of 64.
        assertEquals(64, ((BitmapDrawable) tattoo.getDrawable()).getBitmap().getWidth());
        drag(tattoo);
        assertEquals(20f, tattoo.getTranslationX(), 0.01f);
    }

    @Test
    public void borderPickerLaysABorderOverThePicture() throws Exception {
        MainActivity activity = open();
        pick(activity, R.id.img_add_border, R.id.list_border, R.id.img_border, 1);
        FrameLayout frame = activity.findViewById(R.id.frm_main);
        assertTrue(Idle.until(() -> frame.getForeground() instanceof BitmapDrawable));
        // captureView draws the frame together with its foreground. The corner shows the border,
        // and the centre must equal the background, so the border leaves the middle uncovered.
        Bitmap picture = AppUtils.captureView(frame);
        int middle = frame.getWidth() / 2;
        assertEquals(0xFFD2AA1E, picture.getPixel(0, 0));
        assertEquals(shown(activity).getPixel(middle, middle), picture.getPixel(middle, middle));
    }

    @Test
    public void textScreenAddsMovableTextWithSizeColourFontEditOpacityAndBringToFront() throws Exception {
        MainActivity activity = open();
        TextEntityView first = addText(activity, "Hello");
        drag(first);
        assertEquals(20f, first.getTranslationX(), 0.01f);
        assertEquals(View.VISIBLE, visibility(activity, R.id.main_motion_text_entity_edit_panel));

        click(activity, R.id.text_entity_font_size_increase);
        // One increase takes the size from 20 to 22, and the text size follows. One decrease
        // returns it to 20.
        assertEquals(22, first.getFontSize());
        assertEquals(22f, first.getTextSize(), 0.01f);
        click(activity, R.id.text_entity_font_size_decrease);
        assertEquals(20f, first.getTextSize(), 0.01f);
        click(activity, R.id.text_entity_color_change);
        assertEquals(pickColour(), first.getFontColor());
        // The picked colour is stored as the font colour and drawn through a shader on the text
        // paint.
        assertNotNull(first.getPaint().getShader());
        click(activity, R.id.text_entity_font_change);
        chooseFont("Serif");
        assertEquals("Serif", first.getFontTypeface());
        stepDown(activity, R.id.opacity_seek);
        assertTrue(first.getLayerAlpha() < 255);
        assertEquals(first.getLayerAlpha() / 255f, first.getAlpha(), 0.001f);

        click(activity, R.id.text_entity_edit);
        // Editing reopens the keyboard with the current text as editor_text_arg and replaces the
        // text with the answer.
        Intent keyboard = answer(activity, text("Bye"));
        assertEquals("Hello", keyboard.getStringExtra("editor_text_arg"));
        assertEquals("Bye", first.getText().toString());

        addText(activity, "Second");
        // Dragging the first entity reselects it so bring-to-front moves it above the second one.
        drag(first);
        click(activity, R.id.text_entity_bring_front);
        assertEquals(first, stickers(activity).getChildAt(1));
    }

    @Test
    public void shayariBrowserInSelectModeAddsThePickedText() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.img_add_shayari);
        // The browser is started in select mode, and its shayari_path answer becomes a new text
        // entity.
        Intent browser = answer(activity, new Intent().putExtra("shayari_path", "Dil se"));
        assertEquals(ShayariActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getBooleanExtra("is_select", false));
        assertTrue(Idle.until(() -> stickers(activity).getChildCount() == 1));
        assertEquals("Dil se", ((TextView) stickers(activity).getChildAt(0)).getText().toString());
    }

    @Test
    public void texturePickerFillsTheSelectedTextAndItsFirstEntryIsPlain() throws Exception {
        MainActivity activity = open();
        // Solid block characters make glyphs large enough for texture pixels to be counted.
        TextEntityView text = addText(activity, "\u2588\u2588\u2588");
        drag(text);
        pick(activity, R.id.text_entity_font_texture, R.id.list_texture, R.id.img_texture, 1);
        assertTrue(Idle.until(() -> count(text, 0xFF8C5A28) > 0));
        // The first texture entry is plain: the texture colour disappears and the font colour
        // shows again.
        pick(activity, R.id.text_entity_font_texture, R.id.list_texture, R.id.img_texture, 0);
        assertEquals(0, count(text, 0xFF8C5A28));
        assertTrue(count(text, text.getFontColor()) > 0);
    }

    private static int count(View view, int color) {
        // Renders the view into a bitmap of its own size and counts exact ARGB matches, so blended
        // edge pixels never count.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int found = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                found += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void textScreenSetsTheSnapTextBandWithColourBackgroundSizeAndFont() throws Exception {
        MainActivity activity = open();
        SnapTextView band = activity.findViewById(R.id.drag_snap_txt_view);
        // The band stays invisible until snap text is entered. Its keyboard starts with an empty
        // editor_text_arg.
        assertEquals(View.INVISIBLE, band.getVisibility());
        click(activity, R.id.img_main_photo_snap_text);
        Intent keyboard = answer(activity, text("Snap"));
        assertEquals("", keyboard.getStringExtra("editor_text_arg"));
        assertEquals(View.VISIBLE, band.getVisibility());
        assertEquals("Snap", band.getSnapText());
        assertEquals(View.VISIBLE, visibility(activity, R.id.main_motion_text_entity_edit_panel));

        click(activity, R.id.text_entity_color_change);
        assertEquals(pickColour(), band.getSnapTextColor());
        // For the band, the bring-to-front button opens a second colour dialog whose pick becomes
        // the band's background.
        click(activity, R.id.text_entity_bring_front);
        assertEquals(pickColour(), band.getSnapTextBackgroundColor());
        click(activity, R.id.text_entity_font_size_increase);
        assertEquals(22f, band.getSnapTextSize(), 0.01f);
        click(activity, R.id.text_entity_font_change);
        chooseFont("Mono");
        assertEquals("Mono", band.getFontTypeface());
    }

    @Test
    public void selectionBarDeletesAfterAConfirmHidesThePanelAndDeselects() throws Exception {
        MainActivity activity = open();
        TextEntityView text = addText(activity, "Hello");
        drag(text);
        // The eye button hides the edit panel and shows it again. Close hides both the bar and the
        // panel, leaving nothing selected.
        click(activity, R.id.img_sticker_visible);
        assertEquals(View.GONE, visibility(activity, R.id.main_motion_text_entity_edit_panel));
        click(activity, R.id.img_sticker_visible);
        assertEquals(View.VISIBLE, visibility(activity, R.id.main_motion_text_entity_edit_panel));
        click(activity, R.id.img_close_sticker);
        assertEquals(View.GONE, visibility(activity, R.id.lay_edit_sticker));
        assertEquals(View.GONE, visibility(activity, R.id.main_motion_text_entity_edit_panel));

        drag(text);
        click(activity, R.id.img_sticker_delete);
        // The negative button keeps the entity; the positive one removes it and hides the bar.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stickers(activity).getChildCount());
        click(activity, R.id.img_sticker_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stickers(activity).getChildCount());
        assertEquals(View.GONE, visibility(activity, R.id.lay_edit_sticker));

        click(activity, R.id.img_main_photo_snap_text);
        answer(activity, text("Snap"));
        // Deleting the band hides it and clears its text instead of removing a child.
        click(activity, R.id.img_sticker_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        SnapTextView band = activity.findViewById(R.id.drag_snap_txt_view);
        assertEquals(View.INVISIBLE, band.getVisibility());
        assertEquals("", band.getSnapText());
    }

    @Test
    public void saveWritesAJpegUnderSyteriaAppsOpensTheShareScreenAndOkClosesTheEditor() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.imagesave);
        assertTrue(Idle.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        // Saving starts the share screen with the JPEG's path as image_uri. Answering it with
        // RESULT_OK and no data closes the editor with RESULT_OK.
        Intent share = answer(activity, null);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("image_uri"));
        assertEquals(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Syteria Apps"), saved.getParentFile());
        assertTrue(saved.getName().startsWith("Name Photo Editor_") && saved.getName().endsWith(".jpg"));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backWithUnsavedChangesAsksSaveOrDiscard() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.img_main_effects);
        // The first back only closes the open effects drawer and leaves the editor running.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.effect_drawer));
        assertTrue(!activity.isFinishing());

        activity.onBackPressed();
        assertTrue(dialog().isShowing());
        // The positive button saves and opens the share screen. Cancelling that screen with the
        // saved image_uri deletes the file, after which back finishes with RESULT_CANCELED.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Idle.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        File saved = new File(share.intent.getStringExtra("image_uri"));
        assertTrue(saved.exists());
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, new Intent().putExtra("image_uri", saved.getPath()));
        assertTrue(!saved.exists());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        MainActivity other = open();
        other.onBackPressed();
        // The negative button discards the changes and finishes without saving.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void aPickerWithoutCategoriesClosesAndLeavesTheEditorOpen() throws Exception {
        // Committed before open, so metadata with no categories is in place when the pickers read
        // it.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("meta_data", "{}").commit();
        MainActivity activity = open();
        for (int button : new int[]{R.id.img_add_sticker, R.id.img_add_tattoos, R.id.img_add_border}) {
            click(activity, button);
            shadowOf(activity.getMainLooper()).idle();
            // Each picker closes at once: no back-stack entry is left, the container is hidden,
            // and the editor stays open.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(View.GONE, visibility(activity, R.id.fragment_container));
        }
        assertTrue(!activity.isFinishing());
    }
}
