package service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.todddavies.components.progressbar.ProgressWheel;

import fragment.ScaricaFragment;
import fragment.SfogliaFragment;

import it.lanlaria.occhismartphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import model.Numero;
import model.Util;

/**
 * Downloads the cover image, then the issue file, for one Numero. Progress goes to BarHandler and
 * to a notification. On failure, the preference flag is cleared and the file deleted. All state is
 * static and shared between instances, but for the file name and folder and the error flag,
 * which a queued task would overwrite before this one's onPostExecute runs.
 */
public class DownloadTask extends AsyncTask<Numero, Integer, Numero> {
	private static Numero numero;

	private final WeakReference<ProgressWheel> progressBarRef;
	private final WeakReference<ImageView> imageViewReference;

	private static NotificationManager mNotifyManager;
	private static NotificationCompat.Builder mBuilder;
	private static int id = 1;
	private String nome_file;
	private static String file_url;
	private String cartella_path;
	private static String copertina_url;
	private static String nome_file_copertina;

	private static SfogliaFragment.ResponseHandler handler;
	private static ScaricaFragment.BarHandler bar_handler;

	private static int totalSize;
	private static int downloadedSize;

	private static SharedPreferences share;

	private static final int DOWNLOAD_BUFFER_SIZE = 4096;

	private static int bufferLength = 0;

	private static Context context;

	private boolean error = false;

	private static int totalSizeBar = -1;

	public DownloadTask(Context context, ProgressWheel progressBar,
			SfogliaFragment.ResponseHandler handler, ImageView scaricato) {
		this.context = context;
		progressBarRef = new WeakReference<ProgressWheel>(progressBar);
		imageViewReference = new WeakReference<ImageView>(scaricato);
		this.handler = handler;
		bar_handler = new ScaricaFragment.BarHandler();
		share = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected void onPreExecute() {
		progressBarRef.get().setVisibility(View.VISIBLE);
	}

	@Override
	protected Numero doInBackground(Numero... numeri) {
		// The notification id comes from the Numero, so each issue gets its own notification.
		DownloadTask.numero = numeri[0];
		error = false;
		nome_file = numero.getNomeFile();
		file_url = numero.getFileUrl();
		cartella_path = numero.getPath();

		copertina_url = numero.getImageUrl();
		id = numero.getIdNotifica();

		try {
			Log.i("get_ulr", file_url);
			Log.i("cartella dove salvare", cartella_path);
			URL url = new URL(copertina_url);
			URLConnection urlConnection = url.openConnection();

			urlConnection.setUseCaches(false);
			urlConnection.connect();
			File cartella = new File(cartella_path);
			if (!cartella.exists())
				cartella.mkdirs();
			// The type is taken from the last "." of the URL, dot included. A URL with no "."
			// makes subSequence throw, which is caught below and sets error.
			String type = (String) copertina_url.subSequence(
					copertina_url.lastIndexOf("."), copertina_url.length());
			// For example, "n1.pdf" with a ".jpg" cover gives "n1_copertina.jpg".
			nome_file_copertina = nome_file.replace(".pdf", "_copertina");
			nome_file_copertina = nome_file_copertina + type;
			File file = new File(cartella_path + nome_file_copertina);
			if (!isInsideFolder(cartella, file))
				throw new IOException("Invalid file name: " + nome_file_copertina);
			if (file.exists()) {
				file.delete();
			}
			Log.i("create file", file.getAbsolutePath());
			FileOutputStream fileOutput = new FileOutputStream(file);
			totalSize = urlConnection.getContentLength();
			InputStream inputStream = urlConnection.getInputStream();
			byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
			bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
			}
			fileOutput.close();
			inputStream.close();
			// Reset so the issue file's progress counts only its own bytes.
			downloadedSize = 0;

			URL url1 = new URL(file_url);
			urlConnection = url1.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			String response = urlConnection.getHeaderField("Content-Length");
			// size of the file in KB; -1 when the server sends none (e.g. chunked transfer), so the
			// cover's size is not kept and the wheel is told only of the end
			if (response != null)
				totalSize = Integer.valueOf(response) / 1024;
			else
				totalSize = -1;

			File cartella1 = new File(cartella_path);
			if (!cartella1.exists())
				cartella1.mkdirs();
			File file1 = new File(cartella_path + nome_file);
			if (!isInsideFolder(cartella1, file1))
				throw new IOException("Invalid file name: " + nome_file);
			if (file1.exists()) {
				file1.delete();
			}
			if (!file1.exists()) {
				Log.i("create file", file1.getAbsolutePath());
				fileOutput = new FileOutputStream(file1);
				inputStream = urlConnection.getInputStream();
				buffer = new byte[DOWNLOAD_BUFFER_SIZE];
				bufferLength = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					showNotifica();
				}
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					// arg1 is progress out of 360 for the wheel, arg2 out of 100. For example,
					// 1250 KB of 2500 KB gives 180 and 50. A totalSize of 0 throws
					// ArithmeticException, which is caught as an error.
					int download = downloadedSize / 1024;
					Message msg = new Message();
					msg.arg1 = (download * 360) / totalSize;
					msg.arg2 = (download * 100) / totalSize;
					msg.obj = file1.getAbsolutePath();
					if (totalSize > 0)
						bar_handler.sendMessage(msg);
					Log.i("kb",nome_file+": "+ Integer.toString(downloadedSize)+"/"+Integer.toString(totalSize));
				}
				fileOutput.close();
				inputStream.close();
				if (totalSize < 0)
					bar_handler.sendMessage(Message.obtain(bar_handler, 0, 360, 100, file1.getAbsolutePath()));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mBuilder.setContentText("").setProgress(100, 100, false);
					mNotifyManager.notify(id, mBuilder.build());
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mBuilder.setContentText("Download failed").setProgress(0, 0,
							false);
					mNotifyManager.notify(id, mBuilder.build());
					error = true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.i("malformed", "mal");
			error = true;
		} catch (IOException e) {

			e.printStackTrace();
			Log.i("ioex", "");
			error = true;

		} catch (Exception e) {
			error = true;
			Log.i("exeption", "mal");
		} finally {
			// totalSize is in whole KB, rounded down, so a complete file always reaches totalSize
			// * 1024. For example, 2,560,500 bytes gives 2500 KB and a threshold of 2,560,000. Any
			// shortfall marks an error; an unknown size (-1) never does. Setting totalSize to 0
			// ends the notification thread's loop.
			if (downloadedSize < totalSize * 1024) {
				Log.i("finaly", "filed");
				error = true;
				totalSize = 0;
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Numero result) {
		super.onPostExecute(result);

		// The 1.0 to 1.0 alpha, instant and kept after it ends, leaves the image at full opacity.
		if (!error) {
			Log.i("completato download", "complete");

			ImageView img = imageViewReference.get();
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation ends
			img.startAnimation(alpha);
			img.setClickable(true);
			handler.update();

		} else {
			ImageView img = imageViewReference.get();
			img.setClickable(true);
			progressBarRef.get().setVisibility(View.GONE);
			SharedPreferences.Editor edit = share.edit();
			// Stores false under the key cartella_path + nome_file for this issue.
			edit.putBoolean(cartella_path + nome_file, false);
			edit.commit();
			File f = new File(cartella_path + nome_file);
			// Only deletes a file that resolves inside the download folder.
			if (f.exists() && isInsideFolder(new File(cartella_path), f)) {
				f.delete();
			}
		}
	}

	private static boolean isInsideFolder(File dir, File f) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	protected void showNotifica() {
		mNotifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// showNotifica is called from doInBackground, so this fetch runs off the main thread.
		Bitmap bitmap = Util.getBitmapFromURL(copertina_url);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(nome_file).setContentText("Download in progress")
				.setLargeIcon(bitmap)
				.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setProgress(0, 0, false);
		mNotifyManager.notify(id, mBuilder.build());

		// refreshes the progress bar until the download is over
		new Thread(new Runnable() {
			public void run() {
				// Compares bytes against the KB size times 1024, matching the check in the finally
				// block.
				while (downloadedSize < totalSize * 1024) {
					mBuilder.setProgress(totalSize*1024, downloadedSize, false);
					mNotifyManager.notify(id, mBuilder.build());
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				// totalSize is 0 when the finally block flagged a failure, so no full bar is
				// shown.
				if (totalSize == 0) {
					mBuilder.setContentText("");
					mNotifyManager.notify(id, mBuilder.build());
				} else {
					mBuilder.setContentText("").setProgress(100,
							100, false);
					mNotifyManager.notify(id, mBuilder.build());
				}
			}
		}).start();

	}
}
