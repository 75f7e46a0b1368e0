/*
 * Each time this activity resumes, it reads a class name from the bundled asset kim/cls.txt,
 * starts that activity and then finishes itself. When the access check fails, it returns early and
 * stays open.
 */
package com.mileren.kim.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixverix.Kim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Starter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (! Kim.isAccessGranted(this) ){
			Log.i("Kim","isAccessGranted: false");
			return;
		}else{
			try {
				Log.i("Kim","class:"+Class.forName(loadTextFile(getAssets().open("kim/cls.txt"))));
				// A failure to open the asset or resolve the class is shown as a short toast, and
				// finish() still runs.
				startActivity(new Intent(getBaseContext(), Class.forName(loadTextFile(getAssets().open("kim/cls.txt")))));
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		finish();
	}

	private static String loadTextFile(InputStream in) throws IOException{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int DEFAULT_BUFFER_SIZE = 4096;
		int n;
		byte[] b = new byte[DEFAULT_BUFFER_SIZE];
		// A read that returns 0 or -1 ends the loop.
		while( (n=in.read(b)) > 0){
			buffer.write(b, 0, n);
		}
		return new String(buffer.toByteArray(), "UTF8");
	}

}
