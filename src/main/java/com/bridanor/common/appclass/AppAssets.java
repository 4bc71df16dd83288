/*
 * Reads files bundled in the app's assets through a static AssetManager: it decodes images to
 * Bitmaps, reads text, lists directory entries and checks whether a file exists. The Bitmap list
 * methods build on getFileNameList and getBitmap, and they drop any entry that fails to decode.
 * I/O errors are printed and turned into null, empty or false results rather than thrown.
 * getAppAssets keeps one shared instance, created lazily under the class lock.
 */
package com.bridanor.common.appclass;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridanor.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppAssets extends AppClass {
	private  static AppAssets mAppAssets=null;
	private static AssetManager mAssetManager=null;
	private static String TAG="AppAssets";
	/**
	 * Returns the same shared instance as getAppAssets, typed as the base class; this static
	 * method hides AppClass.getInstance rather than overriding it.
	 */
	public  static AppClass getInstance(Context context) {
	
		return getAppAssets(context);
	}
	public AppAssets(Context context) {
		super(context);
		// The field is static, so every constructor call overwrites it, and all instance methods
		// read whichever AssetManager was stored last.
		mAssetManager=context.getAssets();
	}

	/**
	 * Only the Context passed on the first call is used; later calls return the existing instance
	 * and ignore their argument.
	 */
	public synchronized static AppAssets getAppAssets(Context context) {
		if(mAppAssets==null){
			mAppAssets=new AppAssets(context);
		}
		return mAppAssets;
	}
	
	/**
	 *  获取Bitmap
	 * @param assetsImageName  assets下面的资源名称
	 */
	public Bitmap getBitmap(String assetsImageName){
		Bitmap bitmap=null;
		InputStream is=null;
		try {
			
			// A missing asset makes open throw IOException, which is caught below, so the method
			// returns null.
			is=mAssetManager.open(assetsImageName);
			if(is==null){
				return bitmap;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// decodeStream returns null when the data is not a decodable image, and that null is
			// returned to the caller.
			bitmap = BitmapFactory.decodeStream(is, null, options);
		
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The finally block closes the stream on every path, including the early return above.
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	
	/**
	 *  获取xml资源
	 * @param appconfigXml  资源名称
	 */
	public String getXmlString(String appconfigXml){
		InputStream is=null;
		StringBuilder sb=new StringBuilder();
		try {
			is=mAssetManager.open(appconfigXml);
			if(is!=null){
				BufferedReader reader=new BufferedReader(new InputStreamReader(is));
				String line="";
				// readLine strips line terminators, so the lines are joined with no separator:
				// "<a>\n<b/>\n</a>" becomes "<a><b/></a>"; a missing file yields "".
				while((line=reader.readLine())!=null){
					sb.append(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return sb.toString();
	}
	
	 /**
	  *  获取指定目录下的所有文件名
	  * @param filePath
	  */
	 public   String[] getFileNameArray(String filePath){
		 String[] fileNameArray=null;
		 try {
			 // Returns bare entry names directly under the directory, not full paths, or null when
			 // listing throws.
			 fileNameArray=mAssetManager.list(filePath);
		
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 
		 return fileNameArray;
	 }
	 
	 /**
	  * 获取指定目录下的所有文件名，并根据扩展名进行过滤
	  * @param filePath  文件路径
	  * @param extension  扩展名，多个扩展名用","隔开，如果不设置，则全部读取出来
	  */
	 public   ArrayList<String> getFileNameList(String filePath,String extension){
		 String[] fileNameArray=getFileNameArray(filePath);
		 ArrayList<String> fileNameList=new ArrayList<String>();
		
		 for(String fileName:fileNameArray){
			 // A null or empty extension keeps every name.
			 if(StringUtil.isEmpty(extension)){
				fileNameList.add(fileName);
			 }else{
				 String[] extArray= extension.split(",");
				 for(String extString:extArray){
					 // Matching is case-insensitive and needs the dot: with "png,JPG", "Logo.PNG"
					 // and "a.jpg" are kept but "png" is not; listing an extension twice adds a
					 // matching name twice.
					 if( fileName.toLowerCase().endsWith("."+extString.toLowerCase())){
						 fileNameList.add(fileName);
					 }
				 }
			 }
		 }
		 return fileNameList;
	 }
	 
	 /**
	  * 获取指定目录下的所有文件，并根据扩展名进行过滤,并转换成Bitmap
	  * @param filePath  文件路径
	  * @param extension  扩展名，多个扩展名用","隔开，如果不设置，则全部读取出来
	  */
	 public   ArrayList<Bitmap> getBitmapList(String filePath,String extension){
		 ArrayList<String> fileNameList=new ArrayList<String>();
		 ArrayList<Bitmap> bitmapList=new ArrayList<Bitmap>();
		 fileNameList=getFileNameList(filePath, extension);
		 for(String fileName:fileNameList){
			 // Directory and name are joined with "/", so "img" and "a.png" open "img/a.png";
			 // names that fail to decode are skipped, so the list can be shorter than the name
			 // list.
			 Bitmap bm=getBitmap(filePath+"/"+fileName);
			 if(bm!=null){
				 bitmapList.add(bm);
			 }
		 }
		 return bitmapList;
	 }
	 
	 /**
	  * 根据文件名称列表获取
	  * @param fileNameList  文件名称列表
	  */
	 public   ArrayList<Bitmap> getBitmapList(List<String> fileNameList){
		 ArrayList<Bitmap> bitmapList=new ArrayList<Bitmap>();
		
		
		 for(String fileName:fileNameList){
			 // Each name is used as a complete asset path, relative to the assets root.
			 Bitmap bm=getBitmap(fileName);
			 if(bm!=null){
				 bitmapList.add(bm);
			 }
		 }
		 return bitmapList;
	 }
	 /**
	  * 根据文件名称列表获取
	  * @param fileNameList  文件名称列表
	  * @param filePath  文件路径
	  */
	 public   ArrayList<Bitmap> getBitmapList(List<String> fileNameList,String filePath){
		 ArrayList<Bitmap> bitmapList=new ArrayList<Bitmap>();
		 
		 for(String fileName:fileNameList){
			 Bitmap bm=getBitmap(filePath+"/"+fileName);
			 if(bm!=null){
				 bitmapList.add(bm);
			 }
		 }
		 return bitmapList;
	 }
	 /**
	  * 判断资源文件是否存在
	  * @param fileName
	  */
	 public boolean fileExist(String fileName){
		boolean bool=false;
		// A null or empty name returns false without touching the assets.
		if(fileName==null||"".equalsIgnoreCase(fileName)){
			return bool;
		}
		InputStream is=null;
		try {
			 // Existence is judged only by whether open succeeds; the stream is closed straight
			 // away in finally.
			 is=this.mAssetManager.open(fileName);
			 bool=true;
		} catch (IOException e) {
			e.printStackTrace();
			bool=false;
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bool;
		 
	 }
	 
}
