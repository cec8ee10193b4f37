/*
 * Builds a lock-screen background bitmap and a separately decoded visual copy on a worker thread
 * and publishes both to the static fields of LockScreenModel. Each of the three create methods
 * shows a loading screen for a SettingsActivity caller and clears the model. It then decodes the
 * image twice with different inSampleSize values, runs the effect named by settings.effect on the
 * visual copy, stores both bitmaps, notifies a LockScreenActivity caller and closes the loading
 * dialog. createBitmap and createSystemBitmap fall back to createDefaultBitmap, which decodes a
 * bundled drawable, when no background bitmap can be decoded. The effect helpers either filter a
 * bitmap in place through RenderScript or return a new bitmap drawn through a ColorMatrix, a Kanzi
 * filter or a colour-dodge blend.
 */
package uk.valdenor.strider.commands;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.ScriptIntrinsicConvolve3x3;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;

import kanzi.IndexedIntArray;
import kanzi.filter.BilateralFilter;
import kanzi.filter.BlurFilter;
import kanzi.filter.ColorClusterFilter;
import kanzi.filter.ContrastFilter;
import kanzi.filter.FastBilateralFilter;
import kanzi.filter.GaussianFilter;
import kanzi.filter.LightingEffect;
import kanzi.filter.SobelFilter;

import uk.valdenor.strider.R;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.view.activities.LockScreenActivity;
import uk.valdenor.strider.view.activities.SettingsActivity;
import uk.valdenor.strider.view.dialogs.LoadingDialog;
import uk.valdenor.utils.Logger;

/**
 * Has no instance state; its only state is the three public static tuning fields, which each
 * worker thread reads when it fills in its decode options, so a change affects only decodes
 * started afterwards.
 */
public class CreateBitmapCommand {

	/**
	 * Radius handed to ScriptIntrinsicBlur.setRadius, which accepts values above 0 up to 25, so 25
	 * is the strongest blur that script allows.
	 */
	public static float blurAmount = 25f;
	/**
	 * inSampleSize for the visual bitmap under the Pixelated effect; 16 keeps one pixel in 16
	 * along each side, so a 1600x960 image decodes to 100x60.
	 */
	public static int strongPixelation = 16;
	/**
	 * inSampleSize for every background bitmap and for visual bitmaps of other effects; 2 halves
	 * each side, so 1600x960 decodes to 800x480, a quarter of the pixels.
	 */
	public static int normalPixelation = 2;
	/*
	 * Method that is responsible for converting a Uri request into a Bitmap.
	 */
	public static void createBitmap(final Context context, final Uri uriPath, final SettingsVo settings){
		// Runs on the caller's thread before the worker starts, so a SettingsActivity caller gets
		// its loading screen while decoding is still under way.
		openLoadingDialog(context);
		
		// Drops the previous pair first, so the model holds null until the new bitmaps are
		// published at the end of the worker.
		if(LockScreenModel.backgroundBitmap != null){
			LockScreenModel.backgroundBitmap = null;
		}
		if(LockScreenModel.visualBitmap != null){
			LockScreenModel.visualBitmap = null;
		}
		
		// All decoding and effects run on this new thread, so publishing to the model and the
		// LockScreenActivity callback also happen off the UI thread.
		new Thread(new Runnable(){

			@Override
			public void run() {
				Bitmap backgroundBitmap = null;
				Bitmap visualBitmap = null;
				
				final BitmapFactory.Options backgroundBitmapOptions = new BitmapFactory.Options();
				final BitmapFactory.Options visualBitmapOptions = new BitmapFactory.Options();
				
				// Only the visual bitmap's sample size varies: Pixelated comes purely from
				// decoding it at 1/16 scale, because the effect chain below has no Pixelated
				// branch.
				backgroundBitmapOptions.inSampleSize = normalPixelation;
				if(settings.effect.equals("Pixelated")){
					visualBitmapOptions.inSampleSize = strongPixelation;
				} else{
					visualBitmapOptions.inSampleSize = normalPixelation;
				}
				
				Logger.log(CreateBitmapCommand.class, "createBitmap", "Got command from : " + context.getClass());
				Logger.log(CreateBitmapCommand.class, "createBitmap", "Creating bitmap from path :" + uriPath);
				Logger.log(CreateBitmapCommand.class, "createBitmap", "BUILD SDK : " + Build.VERSION.SDK_INT);
				
				FileInputStream backgroundFileInput = null;
				FileInputStream visualFileInput = null;
				// Both streams read the same saved file in app storage; if the first open throws,
				// the second is never tried and control moves to the uriPath branches.
				try {
					backgroundFileInput = context.openFileInput(LockScreenModel.backgroundFileName);
					visualFileInput = context.openFileInput(LockScreenModel.backgroundFileName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				Logger.log(CreateBitmapCommand.class, "createBitmap", "Saved input : " + backgroundFileInput + "|" + visualFileInput);
				
				// A saved copy takes priority over uriPath, which is consulted only when either
				// stream failed to open.
				if(backgroundFileInput != null && visualFileInput != null){
					backgroundBitmap = BitmapFactory.decodeStream(backgroundFileInput, null, backgroundBitmapOptions);
					visualBitmap = BitmapFactory.decodeStream(visualFileInput, null, visualBitmapOptions);
					try {
						backgroundFileInput.close();
						visualFileInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Logger.log(CreateBitmapCommand.class, "createBitmap", "We have bitmaps from input : " + backgroundBitmap + "|" + visualBitmap);
				} else{
					String realPath = uriPath.toString();
					
					// A URI string holding any of these substrings anywhere is read as a direct
					// file path; any other URI goes through the content resolver below.
					if(realPath.contains(".jpg") || realPath.contains(".png") || realPath.contains("gif") || realPath.contains("jpeg")){
						if(realPath.contains("%20")){
							realPath = realPath.replace("%20", " ");
						}
						if(realPath.contains("file://")){
							realPath = realPath.replace("file://", "");
						}
						Logger.log(CreateBitmapCommand.class, "createBitmap", "Real path has special characters, converted real path : " + realPath);
						FileInputStream stream = null;
						FileInputStream visualStream = null;
						try {
							stream = new FileInputStream(realPath);
							// A stream can only be decoded once, so the visual bitmap needs its own
							visualStream = new FileInputStream(realPath);
						} catch (FileNotFoundException e) {
							Logger.log(CreateBitmapCommand.class, "createBitmap", "File could not be found for path : " + realPath);
						}
						
						// If the path could not be opened, both bitmaps stay null and the null
						// check further down sends control to createDefaultBitmap.
						if(stream != null){
							backgroundBitmap = BitmapFactory.decodeStream(stream, null, backgroundBitmapOptions);
							if(visualStream != null){
								visualBitmap = BitmapFactory.decodeStream(visualStream, null, visualBitmapOptions);
							}
							try {
								stream.close();
								if(visualStream != null){
									visualStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else{
						// Before KitKat the URI is turned into a file path through the MediaStore
						// DATA column; getRealPathFromURI runs once per bitmap, so the query is
						// made twice.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
							backgroundBitmap = BitmapFactory.decodeFile(CreateBitmapCommand.getRealPathFromURI(uriPath, context), backgroundBitmapOptions);
							visualBitmap = BitmapFactory.decodeFile(CreateBitmapCommand.getRealPathFromURI(uriPath, context), visualBitmapOptions);
						}else{
							try{
								// Two separate streams are opened because each one can be decoded
								// only once; any throwable is logged, and a null background then
								// leads to the default fallback.
								InputStream backgroundInput = context.getContentResolver().openInputStream(uriPath);
								InputStream visualInput = context.getContentResolver().openInputStream(uriPath);
								backgroundBitmap = BitmapFactory.decodeStream(backgroundInput, null, backgroundBitmapOptions);
								visualBitmap = BitmapFactory.decodeStream(visualInput, null, visualBitmapOptions);
								backgroundInput.close();
								visualInput.close();
							} catch(Throwable t){
								Logger.log(CreateBitmapCommand.class, "createBitmap", "There was a problem setting the bitmap on KIT KAT, with throwable : " + t.getCause(), "ERROR");
								Logger.log(CreateBitmapCommand.class, "createBitmap", "There was a problem setting the bitmap on KIT KAT, with throwable : " + t.getMessage(), "ERROR");
								Logger.log(CreateBitmapCommand.class, "createBitmap", "There was a problem setting the bitmap on KIT KAT, with path : " + uriPath, "ERROR");
							}
						}
					}
				}
				
				Logger.log(CreateBitmapCommand.class, "createBitmap", "Resulted bitmap :" + backgroundBitmap + "|" + visualBitmap);

				// Only the background bitmap decides success; the visual bitmap is passed to the
				// effect as decoded.
				if(backgroundBitmap != null){
					// Blur and TEST change visualBitmap in place and return nothing, so the same
					// reference is kept; the other branches replace it with a new bitmap, and any
					// other effect name, Pixelated included, leaves it as decoded.
					if(settings.effect.equals("Blur")){
						blurEffect(visualBitmap, context);
					}
					else if(settings.effect.equals("Black and White")){
						visualBitmap = grayscaleEffect(visualBitmap);
					}
					else if(settings.effect.equals("Inverted")){
						visualBitmap = invertEffect(visualBitmap);
					}
					else if(settings.effect.equals("Sepia")){
						visualBitmap = sepiaEffect(visualBitmap);
					}
					else if(settings.effect.equals("TEST")){
						testEffect(visualBitmap, context);
					}
					
					// Both fields are published together, after the effect, so a reader never sees
					// a new background paired with an unfiltered visual bitmap from this call.
					LockScreenModel.backgroundBitmap = backgroundBitmap;
					LockScreenModel.visualBitmap = visualBitmap;
					Logger.log(CreateBitmapCommand.class, "createBitmap", "Finished creating bitmap with effect: " + settings.effect);
					// An exact class comparison, so only a LockScreenActivity itself is notified,
					// never a subclass; the call runs on this worker thread.
					if(context.getClass() == LockScreenActivity.class){
						((LockScreenActivity)context).finishedCreatingBitmap();
					}
					closeLoadingDialog();
				} else{
					Logger.log(CreateBitmapCommand.class, "createBitmap", "Could not get bitmap (backgroundBitmap) : " + backgroundBitmap);
					// createDefaultBitmap opens the dialog again and starts its own thread; this
					// worker ends here, leaving the closing of the dialog to that thread.
					createDefaultBitmap(context, settings);
				}
			}
		}).start();
		
	}

	/*
	 * Method that is used to create a bitmap from the device wallpaper.
	 */
	public static void createSystemBitmap(final Context context, final SettingsVo settings) {
		// Follows the same steps as createBitmap, but the source image is the device wallpaper
		// from WallpaperManager.
		openLoadingDialog(context);
	
		
		if(LockScreenModel.backgroundBitmap != null){
			LockScreenModel.backgroundBitmap = null;
		}
		if(LockScreenModel.visualBitmap != null){
			LockScreenModel.visualBitmap = null;
		}
		
		new Thread(new Runnable(){
			@Override
			public void run(){
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
				// newDrawable on the constant state gives a drawable instance separate from the
				// one WallpaperManager returns.
				Drawable backgroundDrawable = wallpaperManager.getDrawable().getConstantState().newDrawable();
				Drawable visualDrawable = wallpaperManager.getDrawable().getConstantState().newDrawable();
				
				Bitmap backgroundBitmap = null;
				Bitmap visualBitmap = null;

				final BitmapFactory.Options backgroundBitmapOptions = new BitmapFactory.Options();
				final BitmapFactory.Options visualBitmapOptions = new BitmapFactory.Options();
				
				backgroundBitmapOptions.inSampleSize = normalPixelation;
				if(settings.effect.equals("Pixelated")){
					visualBitmapOptions.inSampleSize = strongPixelation;
				} else{
					visualBitmapOptions.inSampleSize = normalPixelation;
				}
				
				// The wallpaper is turned into a bitmap and re-encoded because inSampleSize
				// applies only while decoding; decoding the PNG bytes twice yields the two sizes,
				// and PNG ignores the quality value of 100 since it is lossless.
				Bitmap backgroundTemp = drawableToBitmap(backgroundDrawable);
				
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				backgroundTemp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				backgroundBitmap = BitmapFactory.decodeByteArray(byteArray, 0, stream.size(), backgroundBitmapOptions);
				visualBitmap = BitmapFactory.decodeByteArray(byteArray, 0, stream.size(), visualBitmapOptions);
				
				Logger.log(CreateBitmapCommand.class, "createSystemBitmap", "Creating bitmap with settings :" + settings.enabled + "|" + settings.effect + "|" + settings.wallpaper);
				Logger.log(CreateBitmapCommand.class, "createSystemBitmap", "Creating bitmap with drawable:" + backgroundDrawable + "|" + visualDrawable);
				Logger.log(CreateBitmapCommand.class, "createSystemBitmap", "Creating bitmap :" + backgroundBitmap + "|" +  visualBitmap);
				
				if(backgroundBitmap != null){
					// Unlike createBitmap, the background is published before the effect runs, so
					// a reader can briefly find a new background next to a null visual bitmap.
					LockScreenModel.backgroundBitmap = backgroundBitmap;
					if(settings.effect.equals("Blur")){
						blurEffect(visualBitmap, context);
					}
					else if(settings.effect.equals("Black and White")){
						visualBitmap = grayscaleEffect(visualBitmap);
					}
					else if(settings.effect.equals("Inverted")){
						visualBitmap = invertEffect(visualBitmap);
					}
					else if(settings.effect.equals("Sepia")){
						visualBitmap = sepiaEffect(visualBitmap);
					}
					else if(settings.effect.equals("TEST")){
						// In this method TEST runs kanziEffect, while createBitmap runs testEffect
						// and createDefaultBitmap runs cartoonizeEffect for the same name.
						visualBitmap = kanziEffect(visualBitmap);
					}
					
					LockScreenModel.visualBitmap = visualBitmap;

					if(context.getClass() == LockScreenActivity.class){
						((LockScreenActivity)context).finishedCreatingBitmap();
					}
					closeLoadingDialog();
				}
				else{
					((Activity)context).runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(context, "Could not load device wallpaper", Toast.LENGTH_SHORT).show();
						}
					});
					// The toast above is posted to the UI thread and needs context to be an
					// Activity; the default wallpaper is then built on a new thread.
					Logger.log(CreateBitmapCommand.class, "createSystemBitmap", "Could not load device wallpaper, loading default wallpaper");
					createDefaultBitmap(context, settings);	
				}
			}
		}).start();
	}
	
	/**
	 * Starts LoadingDialog as an activity only for a SettingsActivity caller, a subclass included;
	 * any other caller gets no loading screen.
	 */
	protected static void openLoadingDialog(Context context) {
		Logger.log(CreateBitmapCommand.class, "openLoadingDialog", "Opening LoadingDialog with context : " + context);
		if(context instanceof SettingsActivity){
			Intent i = new Intent(context, LoadingDialog.class);
			context.startActivity(i);
		}
		
	}

	/**
	 * Decodes the bundled drawable twice with the same sample-size rules as the other create
	 * methods; it is both a public entry point and the fallback of the other two.
	 */
	public static void createDefaultBitmap(final Context context, final SettingsVo settings) {
		openLoadingDialog(context);
		
		if(LockScreenModel.backgroundBitmap != null){
			LockScreenModel.backgroundBitmap = null;
		}
		if(LockScreenModel.visualBitmap != null){
			LockScreenModel.visualBitmap = null;
		}
		
		new Thread(new Runnable(){
			@Override
			public void run(){		
				Bitmap backgroundBitmap = null;
				Bitmap visualBitmap = null;

				final BitmapFactory.Options backgroundBitmapOptions = new BitmapFactory.Options();
				final BitmapFactory.Options visualBitmapOptions = new BitmapFactory.Options();
				
				backgroundBitmapOptions.inSampleSize = normalPixelation;
				if(settings.effect.equals("Pixelated")){
					visualBitmapOptions.inSampleSize = strongPixelation;
				} else{
					visualBitmapOptions.inSampleSize = normalPixelation;
				}
				
				// decodeResource also scales for screen density before sampling, so the final
				// sizes depend on the device as well as on inSampleSize.
				backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_s, backgroundBitmapOptions);
				visualBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_s, visualBitmapOptions);
				Logger.log(CreateBitmapCommand.class, "createDefaultBitmap", "Creating bitmap with settings :" + settings.enabled + "|" + settings.effect + "|" + settings.wallpaper);
				Logger.log(CreateBitmapCommand.class, "createDefaultBitmap", "Creating bitmap :" + backgroundBitmap + "|" +  visualBitmap);

				// Unlike the other create methods there is no fallback: if the resource fails to
				// decode, neither model field is set, no callback runs and closeLoadingDialog is
				// not called.
				if(backgroundBitmap != null){
					LockScreenModel.backgroundBitmap = backgroundBitmap;
					
					if(settings.effect.equals("Blur")){
						blurEffect(visualBitmap, context);
					}
					else if(settings.effect.equals("Black and White")){
						visualBitmap = grayscaleEffect(visualBitmap);
					}
					else if(settings.effect.equals("Inverted")){
						visualBitmap = invertEffect(visualBitmap);
					}
					else if(settings.effect.equals("Sepia")){
						visualBitmap = sepiaEffect(visualBitmap);
					}
					else if(settings.effect.equals("TEST")){
						visualBitmap = cartoonizeEffect(visualBitmap, context);
					}
					
					LockScreenModel.visualBitmap = visualBitmap;
					
					if(context.getClass() == LockScreenActivity.class){
						((LockScreenActivity)context).finishedCreatingBitmap();
					}
					closeLoadingDialog();
				}
			}
		}).start();
	}

	/**
	 * Closes through the static LoadingDialog.instance; when no instance is set, the call does
	 * nothing.
	 */
	protected static void closeLoadingDialog() {
		Logger.log(CreateBitmapCommand.class, "closeLoadingDialog", "Closing LoadingDialog");
		if(LoadingDialog.instance != null){
			LoadingDialog.instance.close();
		}
	}

	/**
	 * Posts the toast through runOnUiThread so it can be called from a worker thread; a
	 * non-Activity context shows nothing.
	 */
	protected static void showFinishToast(final Context context) {
		if(context instanceof Activity){
			((Activity)context).runOnUiThread(new Runnable(){
				public void run(){
					Toast.makeText(context, "Wallpaper loaded", Toast.LENGTH_SHORT).show();
				}
			});

		}
	}
	
	/**
	 * Converts any drawable to a bitmap so it can be compressed, either by returning the bitmap
	 * already held or by drawing the drawable onto a new one.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
		Bitmap bitmap = null;
		Logger.log(CreateBitmapCommand.class, "drawableToBitmap", "Is Bitmap Drawable : " + (drawable instanceof BitmapDrawable));
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			// Returns the drawable's own backing bitmap rather than a copy, so callers share it
			// with the drawable.
			return bitmapDrawable.getBitmap();
		}

		// The drawable must report a positive intrinsic size; drawables without one report -1,
		// which Bitmap.createBitmap rejects with an IllegalArgumentException.
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}
	
	/**
	 * Resolves a content URI to a file path by reading the MediaStore DATA column of the first row
	 * that the content resolver returns.
	 */
	public static String getRealPathFromURI(Uri contentUri, Context context) {
	    Cursor cursor = null;
	    try { 
	        String[] proj = { MediaStore.Images.Media.DATA };
	        cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
	        // Expects the resolver to return a non-null cursor with at least one row and a DATA
	        // column; getColumnIndexOrThrow throws IllegalArgumentException when that column is
	        // absent.
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	}
	
	/**
	 * Blurs target in place on the caller's thread, a worker of the create methods, so target is
	 * blurred before they publish it. If RenderScript cannot be created, target stays unchanged
	 * and a toast is posted, which needs context to be an Activity.
	 */
	protected static void blurEffect(final Bitmap target, final Context context){
		
		new Runnable(){
			@Override
			public void run(){
				Logger.log(CreateBitmapCommand.class, "blurEffect", "Starting blur script");
				RenderScript rs = null;
				try{
					rs = RenderScript.create(context);
				}catch(Exception e){
					Logger.log(CreateBitmapCommand.class, "blurEffect", "Cannot create RenderScript because of Exception :" + e.getMessage(), "ERROR");
				}
				if(rs != null){
					try{
						// U8_4 means four unsigned bytes per pixel, which matches ARGB_8888
						// bitmaps; output has the same type as input, so the blurred result fits
						// target exactly.
						final Allocation input = Allocation.createFromBitmap(rs, target);
						final Allocation output = Allocation.createTyped(rs, input.getType());
						final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

						script.setRadius(blurAmount);
						script.setInput(input);
						script.forEach(output);

						// Writing the result back into target is what makes this effect in place,
						// so the create methods keep using the same visualBitmap reference.
						output.copyTo(target);
					} catch(Throwable t){
						Logger.log(CreateBitmapCommand.class, "blurEffect", "There was an issue blurring the bitmap : " + t.getMessage(), "ERROR");
					}
					// The RenderScript context is destroyed even when the blur threw, because the
					// catch above swallows the error first.
					rs.destroy();

				} else{
					Logger.log(CreateBitmapCommand.class, "blurEffect", "Could not blur target", "ERROR");
					((Activity)context).runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(context, "Could not blur image", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.run();
	}
	
	/**
	 * setSaturation(0) replaces each channel with the luminance 0.213R + 0.715G + 0.072B, so pure
	 * red (255,0,0) becomes about (54,54,54); alpha is unchanged and the source bitmap is left as
	 * it is.
	 */
	protected static Bitmap grayscaleEffect(final Bitmap target){
		final Bitmap output = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
		
		new Runnable(){
			public void run(){
				final Canvas c = new Canvas(output);
				final Paint paint = new Paint();
				final ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				final ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
				paint.setColorFilter(f);
				c.drawBitmap(target, 0, 0, paint);
			}
		}.run();
		return output;
	}
	
	/**
	 * Each colour channel becomes 255 minus itself while alpha passes through, so (200,50,0)
	 * becomes (55,205,255); the result is a new bitmap of the same size.
	 */
	protected static Bitmap invertEffect(final Bitmap target){
		final Bitmap output = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
		
		new Runnable(){
			public void run(){
				Canvas c = new Canvas(output);
				Paint paint = new Paint();
				ColorMatrix matrix = new ColorMatrix(new float[] {
			            -1,  0,  0, 0, 255,
			             0, -1,  0, 0, 255,
			             0,  0, -1, 0, 255,
			             0,  0,  0, 1, 0,
				});
				ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
				paint.setColorFilter(f);
				c.drawBitmap(target, 0, 0, paint);		
			}
		}.run();
		return output;
	}
	
	/**
	 * Produces a new bitmap by removing colour first and then scaling green and blue down, so a
	 * gray of 200 ends up as (200,190,164).
	 */
	protected static Bitmap sepiaEffect(final Bitmap target){
		final Bitmap output = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
		
		new Runnable(){
			public void run(){
				ColorMatrix matrixA = new ColorMatrix();
		        matrixA.setSaturation(0);

		        ColorMatrix matrixB = new ColorMatrix();
		        matrixB.setScale(1f, .95f, .82f, 1.0f);

		        // setConcat(B, A) stores B times A, which applies A before B; with the order
		        // swapped, the channel scale would be undone by the desaturation.
		        matrixA.setConcat(matrixB, matrixA);

		        Canvas c = new Canvas(output);
				Paint paint = new Paint();
				
				ColorMatrix matrix = new ColorMatrix(matrixA);
				ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
				paint.setColorFilter(f);
				c.drawBitmap(target, 0, 0, paint);
			}
		}.run();
		return output;
	}
	
	/**
	 * Produces a new RGB_565 bitmap, which has no alpha channel, from the output of the
	 * ColorClusterFilter; the source bitmap is not changed.
	 */
	protected static Bitmap kanziEffect(final Bitmap target){
		Logger.log(CreateBitmapCommand.class, "kanziEffect", "Starting kanzi effect");
		final Bitmap output = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.RGB_565);
		
		new Runnable(){
			public void run(){
				BlurFilter identityFilter = new BlurFilter(target.getWidth(), target.getHeight(), 32);
				SobelFilter sobelFilter = new SobelFilter(target.getWidth(), target.getHeight(), target.getWidth());
				GaussianFilter gaussianFilter = new GaussianFilter(target.getWidth(), target.getHeight(), 32);
				ContrastFilter contrastFilter = new ContrastFilter(target.getWidth(), target.getHeight(), 200);
				LightingEffect lightingFilter = new LightingEffect(target.getWidth() / 2, target.getHeight(), target.getWidth(), (target.getWidth() / 4), target.getHeight() / 2, Math.min(target.getWidth(), target.getHeight()) / 2, 120, true);
				BilateralFilter bilateralFilter = new BilateralFilter(target.getWidth(), target.getHeight(), target.getWidth(), 2, 2);
				FastBilateralFilter fastBilateralFilter = new FastBilateralFilter(target.getWidth(), target.getHeight(), 4.0f, 4.0f);
				// Its width and height are rounded down to multiples of 4, so an 801x603 bitmap is
				// processed as 800x600.
				ColorClusterFilter kmeansFilter = new ColorClusterFilter((target.getWidth() / 4) * 4, (target.getHeight() / 4) * 4, 32);
						
				int[] inputPixels = new int[target.getWidth() * target.getHeight()];
				// Reads the pixels as packed ARGB ints in row order with a stride equal to the
				// width, which is the layout the Kanzi filter input below receives.
				target.getPixels(inputPixels, 0, target.getWidth(), 0, 0, target.getWidth(), target.getHeight());
				IndexedIntArray iinputPixels = new IndexedIntArray(inputPixels, 0);
				int[] outputBytes = new int[inputPixels.length];
				IndexedIntArray ioutputBytes = new IndexedIntArray(outputBytes, 0);
				Bitmap tempBitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.RGB_565);
				kmeansFilter.apply(iinputPixels, ioutputBytes);
				// The filtered ints are written into a temporary bitmap so they can be drawn onto
				// output through a Canvas.
				tempBitmap.setPixels(ioutputBytes.array, 0, target.getWidth(), 0, 0, target.getWidth(), target.getHeight());
				
				Canvas c = new Canvas(output);
				Paint paint = new Paint();
				paint.setColor(Color.MAGENTA);
				ColorMatrix matrix = new ColorMatrix();
				ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
				paint.setColorFilter(f);
				c.drawBitmap(tempBitmap, 0, 0, paint);
				// The temporary bitmap can be recycled at once because the draw onto the software
				// canvas has already finished.
				tempBitmap.recycle();
				Logger.log(CreateBitmapCommand.class, "kanziEffect", "Finished effect, returning output");
			}
		}.run();
		return output;
	}
	
	/**
	 * Builds a pencil-sketch image: a gray copy is colour-dodged by a blurred copy of its inverse,
	 * and the blend is drawn onto a new bitmap of the source's size.
	 */
	protected static Bitmap cartoonizeEffect(final Bitmap target, final Context context){
		Logger.log(CreateBitmapCommand.class, "cartoonizeEffect", "Starting cartoonizing effect");

		final Bitmap output = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
		new Runnable(){
			public void run(){
				/* Grayscale image bitmap. */
				final Bitmap grayScale = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
				final Bitmap inverted = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
				
				final Canvas grayC = new Canvas(grayScale);
				final Paint paint = new Paint();
				final ColorMatrix matrix = new ColorMatrix();
				// The steps are: make a gray copy, invert it, blur the inverse, then blend the two.
				matrix.setSaturation(0);
				final ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
				paint.setColorFilter(f);
				grayC.drawBitmap(target, 0, 0, paint);
				
				final Canvas invertedC = new Canvas(inverted);
				final Paint paint1 = new Paint();
				final ColorMatrix matrix1 = new ColorMatrix(new float[] {
			            -1,  0,  0, 0, 255,
			             0, -1,  0, 0, 255,
			             0,  0, -1, 0, 255,
			             0,  0,  0, 1, 0,
				});
				final ColorMatrixColorFilter f1 = new ColorMatrixColorFilter(matrix1);
				paint1.setColorFilter(f1);
				invertedC.drawBitmap(grayScale, 0, 0, paint1);
				
				// The blur runs on a copy so that inverted stays as it was; if RenderScript fails,
				// blur keeps the unblurred inverse and the blend still runs.
				final Bitmap blur = Bitmap.createBitmap(inverted);
				RenderScript rs = null;
				try{
					rs = RenderScript.create(context);
				}catch(Exception e){
					Logger.log(CreateBitmapCommand.class, "cartoonizeEffect", "Cannot create RenderScript because of Exception :" + e.getMessage(), "ERROR");
				}
				if(rs != null){
					try{
						final Allocation input = Allocation.createFromBitmap(rs, blur);
						// Inside this block output names the RenderScript allocation, hiding the
						// result bitmap of the same name declared above.
						final Allocation output = Allocation.createTyped(rs, input.getType());
						final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

						// A radius of 4 is much smaller than blurAmount; larger values widen the
						// strokes of the sketch.
						script.setRadius(4.f);
						script.setInput(input);
						script.forEach(output);

						output.copyTo(blur);
					} catch(Throwable t){
						Logger.log(CreateBitmapCommand.class, "cartoonizeEffect", "There was an issue blurring the bitmap : " + t.getMessage(), "ERROR");
					}
					rs.destroy();

				} else{
					Logger.log(CreateBitmapCommand.class, "cartoonizeEffect", "Could not blur target", "ERROR");
					((Activity)context).runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(context, "Could not blur image", Toast.LENGTH_SHORT).show();
						}
					});
				}
				
				// The gray copy is dodged by its blurred inverse, and the blend is what is drawn.
				final Bitmap blend = colorDodgeBlend(blur, grayScale);
				
				final Canvas outputC = new Canvas(output);
				final Paint paint2 = new Paint();
				BitmapShader shader = new BitmapShader(blend, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				paint2.setColor(Color.BLACK);
		        paint2.setShader(shader);
		        // Draws the blend unscaled at the origin through an identity matrix, filling
		        // output pixel for pixel.
		        outputC.drawBitmap(blend, new Matrix(), paint2);
			}
		}.run();
		return output;
	}

	// Find lighter pixels of image and overlay them into the shaded image as white
    // R(a,b) = 255                   if a=255
    //          min(255, (b<<8)/(255-a)) otherwise
	
    public static Bitmap colorDodgeBlend(Bitmap source, Bitmap layer) {
    	Logger.log(CreateBitmapCommand.class, "colorDodgeBlend", "Starting the ColorDodgeBlend algorithm");
        // Both inputs are copied as ARGB_8888 so each pixel is one int; base is copied mutable
        // because its pixels are overwritten with the result.
        Bitmap base = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap blend = layer.copy(Bitmap.Config.ARGB_8888, false);

        // Each buffer holds width times height ints and is rewound after filling so the loop reads
        // from the first pixel.
        IntBuffer buffBase = IntBuffer.allocate(base.getWidth() * base.getHeight());
        base.copyPixelsToBuffer(buffBase);
        buffBase.rewind();

        IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth() * blend.getHeight());
        blend.copyPixelsToBuffer(buffBlend);
        buffBlend.rewind();

        IntBuffer buffOut = IntBuffer.allocate(base.getWidth() * base.getHeight());
        buffOut.rewind();

        // Runs once per pixel of source; layer must have at least as many pixels, or
        // buffBlend.get() throws a BufferUnderflowException.
        while (buffOut.position() < buffOut.limit()) {

            int filterInt = buffBlend.get();
            int srcInt = buffBase.get();

            int redValueFilter = Color.red(filterInt);
            int greenValueFilter = Color.green(filterInt);
            int blueValueFilter = Color.blue(filterInt);

            int redValueSrc = Color.red(srcInt);
            int greenValueSrc = Color.green(srcInt);
            int blueValueSrc = Color.blue(srcInt);
            
            // Each channel is blended on its own; cartoonizeEffect passes the gray value as the
            // filter and the blurred inverse as the source.
            int redValueFinal = colordodge(redValueFilter, redValueSrc);
            int greenValueFinal = colordodge(greenValueFilter, greenValueSrc);
            int blueValueFinal = colordodge(blueValueFilter, blueValueSrc);

            // Alpha is forced to 255, so the blended result is always opaque whatever the inputs
            // held.
            int pixel = Color.argb(255, redValueFinal, greenValueFinal,
                    blueValueFinal);
            buffOut.put(pixel);
        }

        buffOut.rewind();

        base.copyPixelsFromBuffer(buffOut);
        // Only the copy of layer is recycled; base is returned and becomes the caller's, and both
        // input bitmaps stay usable.
        blend.recycle();

        return base;
    }

    /**
     * Returns the dodge of mask by image, both in 0..255, for example mask 100 and image 100 give
     * 25600 / 155 = 165, while mask 200 and image 60 give 262 and are clamped to 255.
     */
    private static int colordodge(int in1, int in2) {
        float image = in2;
        float mask = in1;
        // An image value of 255 short-cuts to 255 because 255 - image would be zero and the
        // division would be undefined.
        return ((int) ((image == 255) ? image:Math.min(255, (((long)mask << 8 ) / (255 - image)))));
    }
	
	/**
	 * Convolves target in place with a 3x3 kernel through RenderScript, on the caller's thread,
	 * with the same failure handling as blurEffect.
	 */
	protected static void testEffect(final Bitmap target, final Context context){
		
		new Runnable(){
			@Override
			public void run(){
				RenderScript rs = null;
				try{
					rs = RenderScript.create(context);
				}catch(Exception e){
					Logger.log(CreateBitmapCommand.class, "blurEffect", "Cannot create RenderScript because of Exception :" + e.getMessage(), "ERROR");
				}
				if(rs != null){
					try{
						final Allocation input = Allocation.createFromBitmap(rs, target);
						final Allocation output = Allocation.createTyped(rs, input.getType());
						final ScriptIntrinsicConvolve3x3 script = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));

						// The rows 1,0,-1 / 2,0,-2 / 1,0,-1 form a horizontal-gradient kernel, so
						// flat areas go toward black and vertical edges stand out.
						script.setCoefficients(new float[] {1.f, 0.f, -1.0f, 2.f, 0.f, -2.f,1.f, 0.f, -1.f});
						script.setInput(input);
						script.forEach(output);

						// The result is copied back into target, which is why createBitmap does
						// not reassign visualBitmap after calling this method.
						output.copyTo(target);
					} catch(Throwable t){
						Logger.log(CreateBitmapCommand.class, "blurEffect", "There was an issue blurring the bitmap : " + t.getMessage(), "ERROR");
					}
					rs.destroy();

				} else{
					Logger.log(CreateBitmapCommand.class, "blurEffect", "Could not blur target", "ERROR");
					((Activity)context).runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(context, "Could not blur image", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.run();
	}
}
