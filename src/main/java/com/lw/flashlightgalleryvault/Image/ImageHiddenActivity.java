/*
 * Shows the files of one hidden-photo folder as a three-column grid and lets the user select items
 * to share, delete or restore to a visible folder. The folder path comes from the launching
 * intent's "folderPath" extra and is kept in AdManager.folderPath; LoadTask lists that folder in the
 * background, sorts it newest first and hands it to ImageGridAdapter. Each ImageItem's visibility
 * value marks it as selected when it is VISIBLE, and selectedCount keeps the running total, while
 * selectionMode decides which menu items show. DeleteTask and UnhideTask both start from a copy of
 * adapter.items in pendingItems, remove each processed entry in the background, and give what is
 * left back to the adapter. Shared files lose their ".lock" suffix and are listed in
 * AdManager.itemList so that onDestroy can add it back.
 */
package com.lw.flashlightgalleryvault.Image;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.BaseActivity;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.DirChooser;
import com.lw.flashlightgalleryvault.Utility.FileUris;
import com.lw.flashlightgalleryvault.Utility.StoragePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageHiddenActivity extends BaseActivity 
{
	   	Toolbar toolbar;
	   	
	   	RecyclerView recyclerView;
	   	TextView emptyText;
	   	
	   	ImageGridAdapter adapter;
	   	/**
	   	 * Staging list: LoadTask fills it from disk, or the delete and unhide dialogs fill it with
	   	 * a copy of adapter.items. Each task passes it to adapter.setItems and then clears it.
	   	 */
	   	ArrayList<ImageItem> pendingItems;
	   	
	   	String folderName;
	   	
	   	/**
	   	 * Decides which menu items are shown and whether back leaves selection mode or closes the
	   	 * screen.
	   	 */
	   	boolean selectionMode;
	   	
	   	/**
	   	 * Number of items currently marked VISIBLE. It sets the title (for example "3/12"), the
	   	 * 10-item share limit and the progress maximum.
	   	 */
	   	public int selectedCount = 0;
	   	
	   	private EditText pathEditText;
	   	
	   	/**
	   	 * Destination folder for unhide. It defaults to the external root plus the folder name and
	   	 * is replaced by a DirChooser pick or by the path typed in the dialog.
	   	 */
	   	String targetPath;
	   	
	   	/**
	   	 * Destination paths of restored files, handed to the media scanner once UnhideTask
	   	 * finishes.
	   	 */
	   	List<String>scannedPaths;
	   	
	   	StoragePath pathHelper;
	   	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_videos_activity);
		// A VmPolicy builder with no detections enabled replaces the process-wide VM policy with
		// one that checks nothing.
		StrictMode.VmPolicy.Builder b=new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(b.build());
		// initViews must run before readFolderPath, because readFolderPath sets the title on the
		// toolbar found here.
		initViews();
		readFolderPath();
		
		setupLayout();
		
		new LoadTask().execute();
	}
	
	private void setupLayout()
	{
		
	}


	
	private void initViews()
	{
		recyclerView=findViewById(R.id.rvPhotosVideosActivity);
		toolbar=findViewById(R.id.toolbar);
		emptyText=findViewById(R.id.tvPhotosVideosActivityEmptyText);
		setSupportActionBar(toolbar);
	}
	
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the album screen's result (request 555, result 1111) reloads the grid. A missing
		// "modify" extra defaults to true, so the grid still reloads.
		if(requestCode==555 && resultCode==1111)
		{
			
			boolean modify=data.getBooleanExtra("modify",true);
			
			if(modify)
			{
					new LoadTask().execute();
			}
		}
		
	  }
	
	public void updateTitle()
	{
		toolbar.setTitle(selectedCount+"/"+adapter.getSize());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_images_videos_activity, menu);
			
			// Items are toggled by position, so this depends on the order in the menu resource.
			// Positions 0–3 show only in selection mode, position 4 only outside it and only when
			// the grid has items, and position 5 only outside it.
			if(selectionMode)
			{
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(true);
				menu.getItem(2).setVisible(true);
				menu.getItem(3).setVisible(true);
				menu.getItem(4).setVisible(false);
				
				menu.getItem(5).setVisible(false);
			}
			else
			{
				menu.getItem(0).setVisible(false);
				menu.getItem(1).setVisible(false);
				menu.getItem(2).setVisible(false);
				menu.getItem(3).setVisible(false);
				
				if(adapter!=null)
				{
					if(adapter.items.size()>0)
					{
						menu.getItem(4).setVisible(true);
					}
					else
					{
						menu.getItem(4).setVisible(false);
					}
				}
				else
				{
					menu.getItem(4).setVisible(false);
				}
				
				menu.getItem(5).setVisible(true);
			}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.menuImagesVideosActivityAdd:
			startActivityForResult(new Intent(ImageHiddenActivity.this,ImageAlbumsActivity.class), 555);
			break;
		case R.id.menuImagesVideosActivitySelectAll:
			
			// When every item is already selected, the same button clears the selection instead.
			if(selectedCount==adapter.items.size())
			{
				deselectAll();
			}
			else
			{
				selectAll();
			}
			
			break;
		case R.id.menuImagesVideosActivityShare:
			shareSelected();
			break;
		case R.id.menuImagesVideosActivityUnlock:
			showUnhideDialog();
			break;
		case R.id.menuImagesVideosActivityDelete:
			showDeleteDialog();
			break;
		case R.id.menuImagesVideosActivityEdit:
			enterSelectionMode();
			break;
		
		
			
		case android.R.id.home:
			onBackPressed();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * For 1 to 10 selected items, each file is renamed on disk without a trailing ".lock" (for
	 * example "a.jpg.lock" becomes "a.jpg"). The new path goes into AdManager.itemList, and all
	 * URIs from FileUris are sent in one ACTION_SEND_MULTIPLE chooser.
	 */
	private void shareSelected()
	{
		if(AdManager.itemList==null)
		{
			AdManager.itemList=new ArrayList<>();
		}
		
		ArrayList<Uri>uris=new ArrayList<>();
		
		if(selectedCount>0)
		{
			if(selectedCount<11)
			{
			for(int i=0;i<adapter.items.size();i++)
			{
				if(adapter.items.get(i).getVisibility()==View.VISIBLE)
				{
					File file=new File(adapter.items.get(i).getPath());
					
					
					String parent = file.getParent();
					String name = file.getName();
					// Requiring more than 5 characters means a name that is exactly ".lock" is
					// left unchanged. The suffix match ignores case.
					if(name.length()>5)
					{
						String substr=name.substring(name.length()-5);
						if(substr.equalsIgnoreCase(".lock"))
						{
							name = name.substring(0,name.length() - 5);
						}
					}
	
					File unlockedFile = new File(parent, name);
					file.renameTo(unlockedFile);
					
					
					// The contains check keeps a file shared twice in one session from being
					// listed twice, so onDestroy renames it only once.
					if(!AdManager.itemList.contains(unlockedFile.getAbsolutePath()))
					{
						AdManager.itemList.add(unlockedFile.getAbsolutePath());
					}
					
					FileUris fu=new FileUris();
					
					Uri uri= fu.getUriForFile(this, unlockedFile);
					uris.add(uri);
					
				}
			}
			
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			
			shareIntent.setType("image/*");
			
			// These grants let the receiving app open the URIs without its own storage access.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			
	        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	        startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
			else
			{
				AdManager.showShortToast(this, "You can share maximum 10 files");
			}
		}
		else
		{
			AdManager.showShortToast(this, "Select photo first");
		}
	}
	
	
	/**
	 * Marks every item VISIBLE and sets the count to the list size, then redraws the whole grid.
	 */
	private void selectAll()
	{
		for(ImageItem item:adapter.items)
		{
			item.setVisibility(View.VISIBLE);
			selectedCount=adapter.items.size();
		}
		
		updateTitle();
		
		adapter.notifyDataSetChanged();
	}
	
	
	public void enterSelectionMode()
	{
		adapter.enterSelectionMode();
		
		selectionMode=true;
		
		updateTitle();
		
		invalidateOptionsMenu();
	}
	
	/**
	 * Deletes the selected files behind a non-cancelable progress dialog that counts from 0 to
	 * selectedCount. It then shows only the unselected items and leaves selection mode.
	 */
	private  class DeleteTask extends AsyncTask<Void, String, Void>
	{
		androidx.appcompat.app.AlertDialog.Builder builder;
		androidx.appcompat.app.AlertDialog dialog;
		
		TextView counterText,percentText;
		ProgressBar progressBar;	
		
		protected void onPreExecute()
		{
			   super.onPreExecute();
			   
			   
			   builder=new androidx.appcompat.app.AlertDialog.Builder(ImageHiddenActivity.this);
			   builder.setMessage("Please wait..");
			   
			   LayoutInflater inflater=getLayoutInflater();
			   View view=inflater.inflate(R.layout.progressview, null);
			   
			   builder.setView(view);
			   
			   progressBar=view.findViewById(R.id.pb);
			   counterText=view.findViewById(R.id.tvProgressViewCounter);
			   percentText=view.findViewById(R.id.tvProgressViewPercentageCounter);
			   
			   	counterText.setText(0+"/"+selectedCount);
			   	percentText.setText(0+"%");
			   	
			   progressBar.setMax(selectedCount);
			   
			   dialog=builder.create();
			   dialog.setCancelable(false);
			   dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			// For each VISIBLE item, the file at its stored path is deleted. If that path no
			// longer exists (for example, sharing already stripped ".lock"), the same name without
			// the suffix is deleted instead. Either way the item is dropped from pendingItems.
			int counter=0;
			
			for(int i=0;i<adapter.items.size();i++)
			{
				if(adapter.items.get(i).getVisibility()==View.VISIBLE)
				{
					File file=new File(adapter.items.get(i).getPath());
					
					String name = file.getName();
					if(file.exists())
					{
						file.delete();
					}
					else
					{
						if(name.length()>5)
						{
							String substr=name.substring(name.length()-5);
							if(substr.equalsIgnoreCase(".lock"))
							{
								name = name.substring(0,name.length() - 5);
							}
						}
						File realfile=new File(file.getParent(), name);
						realfile.delete();
					}
					
					
					
					pendingItems.remove(adapter.items.get(i));
					
					counter++;
					
					publishProgress(counter+"");
				}
			}
		
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
			
			try
			{
				progressBar.setProgress(Integer.parseInt(values[0]));
				
				counterText.setText(values[0]+"/"+selectedCount);
				
				// Integer percentage: with 3 of 12 done, 300/12 gives 25. The tasks are only
				// started when selectedCount is above 0.
				int percent=(Integer.parseInt(values[0])*100/selectedCount) ;
				
				percentText.setText(percent+"%");
			}
			catch(Exception e)
			{
				
			}
			
			
		}
		
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			try
			{
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
			catch(Exception e)
			{
				
			}
			
			// Only the items that were not selected remain in pendingItems, and they become the
			// grid's new contents.
			adapter.setItems(pendingItems);
		
			pendingItems.clear();
			
			if(adapter.items.size()==0)
			{
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("Tap on (+) icon to hide photos");
			}
			
			exitSelectionMode();
			
			invalidateOptionsMenu();
		}
	}
	
	 /**
	  * Resets the count, clears selection in the adapter, restores the folder name as the title
	  * and rebuilds the menu.
	  */
	 public void exitSelectionMode()
	{
		selectedCount=0;
		
		adapter.exitSelectionMode();
		
		toolbar.setTitle(folderName);
		
		selectionMode=false;
		
		invalidateOptionsMenu();
	}
	
	private void deselectAll()
	{
		for(ImageItem item:adapter.items)
			{
				item.setVisibility(View.GONE);
				selectedCount=0;
			}
				
		updateTitle();
		
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Asks for confirmation, then copies the full item list into pendingItems so that DeleteTask
	 * can remove the selected ones from it.
	 */
	private void showDeleteDialog()
	{
	
			if(selectedCount>0)
			{
			androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(this);
 
			builder.setMessage("sure want to delete?");
			
			builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(pendingItems==null)
					{
						pendingItems=new ArrayList<>();
					}
					else
					{
						pendingItems.clear();
					}
					
					pendingItems.addAll(adapter.items);
					
					new DeleteTask().execute();
				}
			});

			builder.setNegativeButton("cancel", null);
			
			builder.show();
			}
			else
			{
				AdManager.showShortToast(this, "Select photo first");
			}
	}
	
	
	/**
	 * Opens a dialog with an editable destination path and a folder-picker icon. Confirming copies
	 * the item list into pendingItems and starts UnhideTask, which moves files to targetPath.
	 */
	private void showUnhideDialog()
	{
			if(selectedCount>0)
			{
				pathHelper=new StoragePath();
				// Default destination is a folder with the same name as the hidden folder, under
				// the external root.
				targetPath=pathHelper.getExternalRoot()+"/"+folderName;
				
			androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(this);
			
				LayoutInflater inflater=getLayoutInflater();
				
				View v=inflater.inflate(R.layout.dialog_unhide, null);

				pathEditText=v.findViewById(R.id.edtEdittextDialogFolderPath);
				ImageView ivSelectFolder=v.findViewById(R.id.ivSelectFolder);
				
				pathEditText.setText(targetPath);
				pathEditText.setSelection(pathEditText.getText().toString().length());
				
			builder.setView(v);
			
			
			builder.setMessage("Select the folder where you want to unhide?");
		
			

			builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(pendingItems==null)
					{
						pendingItems=new ArrayList<>();
					}
					else
					{
						pendingItems.clear();
					}
					
					pendingItems.addAll(adapter.items);
					
					targetPath=pathEditText.getText().toString();
					
					new UnhideTask().execute();
				}
			});

			builder.setNegativeButton("cancel", null);
			
			builder.show();
					// The listener is attached after the dialog is shown. The picker updates both
					// the text field and targetPath, and ignores an empty result.
					ivSelectFolder.setOnClickListener(new View.OnClickListener()
					{

							@Override
							public void onClick(View v)
							{
								DirChooser dirChooser=new DirChooser();
								
														dirChooser.setListener(new DirChooser.OnDirSelectedListener()
														{
																	@Override
																	public String onSelected(String fullPath)
																	{
																		if(!fullPath.equalsIgnoreCase(""))
																		{
																			pathEditText.setText(fullPath);
																			
																			pathEditText.setSelection(pathEditText.getText().toString().length());
																			
																			targetPath=fullPath;
																		}
																	
																		return null;
																	}

														});
														
															dirChooser.showDirChooser(ImageHiddenActivity.this);
								}
						});
			}
			else
			{
				AdManager.showShortToast(ImageHiddenActivity.this, "Select photo first");
			}
	}
	
	
	 /**
	  * Moves the selected files to targetPath without their ".lock" suffix, showing the same
	  * progress dialog as DeleteTask. It queues each destination for media scanning, then
	  * refreshes the grid with the items that were not moved.
	  */
	 public  class UnhideTask extends AsyncTask<Void, String, Void>
		{
			androidx.appcompat.app.AlertDialog.Builder builder;
			androidx.appcompat.app.AlertDialog dialog;
			
			TextView counterText,percentText;
			ProgressBar progressBar;	
			
			protected void onPreExecute()
			{
				   super.onPreExecute();
				   
				   // A fresh list on each run, so paths from an earlier unhide are not scanned
				   // again.
				   scannedPaths=new ArrayList<>();
				   
				   builder=new androidx.appcompat.app.AlertDialog.Builder(ImageHiddenActivity.this);
				   builder.setMessage("Please wait..");
				   
				   LayoutInflater inflater=getLayoutInflater();
				   View view=inflater.inflate(R.layout.progressview, null);
				   
				   builder.setView(view);
				   
				   progressBar=view.findViewById(R.id.pb);
				   counterText=view.findViewById(R.id.tvProgressViewCounter);
				   percentText=view.findViewById(R.id.tvProgressViewPercentageCounter);
				   
				   	counterText.setText(0+"/"+selectedCount);
				   	percentText.setText(0+"%");
				   	
				   progressBar.setMax(selectedCount);
				   
				   dialog=builder.create();
				   dialog.setCancelable(false);
				   dialog.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				int counter=0;
				
				for(int i=0;i<adapter.items.size();i++)
				{
					if(adapter.items.get(i).getVisibility()==View.VISIBLE)
					{
						
						String sourcePath =adapter.items.get(i).getPath();

						File file=new File(sourcePath);
						
						String name = file.getName();
						if(name.length()>5)
						{
							String substr=name.substring(name.length()-5);
							if(substr.equalsIgnoreCase(".lock"))
							{
								name = name.substring(0,name.length() - 5);
							}
						}
						
						File targetDir=new File(targetPath);
						
						// mkdir creates only the last path level, so the parent folders must
						// already exist.
						if(!targetDir.exists())
						{
							targetDir.mkdir();
						}
						
						String destinationPath =targetDir+"/"+name;
						
						//to handles file with same name
						int a=1;

						// Resolves name clashes by putting a counter in front of the original
						// name. If "/x/a.jpg" exists it tries "/x/1a.jpg", then "/x/2a.jpg", and
						// so on. After 499 tries the last candidate is used as is.
						for(;a<500;)
						{
							if(new File(destinationPath).exists())
							{
								destinationPath=targetDir+"/"+a+name;
								a++;
							}
							else
							{
								break;
							}
						}
						
						File sourceFile = new File(adapter.items.get(i).getPath());

						
						// A file that was shared is on disk without ".lock", so the stripped name
						// is used as the source.
						if(!sourceFile.exists())
						{
							sourceFile=new File(sourceFile.getParent(), name);
						}
						
						
						File targetFile=new File(destinationPath);
						
						try
						{
							// If this call throws IOException, the copy-then-delete fallback is
							// tried. The item is removed from pendingItems once either path moves
							// it; if the copy fails too, it stays in the grid and is not scanned.
							org.apache.commons.io.FileUtils.moveFile(sourceFile,targetFile);
							
							pendingItems.remove(adapter.items.get(i));
						}
						catch (IOException e)
						{
								if(!moveFileQuietly(sourceFile, targetFile)) continue;
							
							pendingItems.remove(adapter.items.get(i));
						}
						
						scannedPaths.add(destinationPath);
						
						
						counter++;
						
						publishProgress(counter+"");
					}
				}
			
				return null;
			}
			
			@Override
			protected void onProgressUpdate(String... values)
			{
				super.onProgressUpdate(values);
				
				try
				{
					progressBar.setProgress(Integer.parseInt(values[0]));
					
					counterText.setText(values[0]+"/"+selectedCount);
					
					int percent=(Integer.parseInt(values[0])*100/selectedCount) ;
					
					percentText.setText(percent+"%");
				}
				catch(Exception e)
				{
					
				}
				
				
			}
			
			
			
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				try
				{
					if(dialog!=null && dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
				catch(Exception e)
				{
					
				}

					// Scanning runs before the adapter update and uses every destination gathered
					// in doInBackground.
					scanMediaFiles();
				
				adapter.setItems(pendingItems);
				
				pendingItems.clear();
				
				if(adapter.items.size()==0)
				{
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText("Tap on (+) icon to hide photos");
				}
				
				exitSelectionMode();
				
				invalidateOptionsMenu();
			}
		}
	 
	 // Copies the source to the destination, then deletes the source
	 public void copyFile(String sourceFile, String destinationFile)
             throws IOException 
     {
             // Copies in 1024-byte chunks. The source is deleted only after the whole read loop
             // finishes without an exception, and before the streams are closed in the finally
             // blocks.
             InputStream is = new FileInputStream(sourceFile);
             try 
             {
                     OutputStream os = new FileOutputStream(destinationFile);
                     try {
                             byte[] buff = new byte[1024];
                             int len;
                             while ((len = is.read(buff)) > 0) 
                             {
                                     os.write(buff, 0, len);
                             }
                             
                             File file=new File(sourceFile);
                             file.delete();
                     } 
                     finally 
                     {
                             os.close();
                     }
             } 
             finally 
             {
                     is.close();
             }
     }
	 
	 /**
	  * Any exception from the copy is swallowed; it returns false then, so the caller can leave
	  * the item where it is.
	  */
	 private boolean moveFileQuietly(File src, File dest)
		{
			try
			{
				copyFile(src.getAbsolutePath(), dest.getAbsolutePath());
				return true;
			}
			catch(Exception e)
			{
				return false;
			}
		}
		
		/**
		 * Shows a non-cancelable loading dialog, lists the folder in the background, and sorts the
		 * list when it has more than one entry. The first load creates the adapter with a 3-column
		 * grid; later loads reuse it.
		 */
		private class LoadTask extends AsyncTask<Void, Void, Void>
		{
			androidx.appcompat.app.AlertDialog.Builder builder;
			androidx.appcompat.app.AlertDialog dialog;
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				loadFiles();
				return null;
			}
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				
				if(pendingItems==null)
				{
					pendingItems=new ArrayList<>();
				}
				else
				{
					pendingItems.clear();
				}
				
				builder=new androidx.appcompat.app.AlertDialog.Builder(ImageHiddenActivity.this,R.style.TransDialog);
				
				LayoutInflater inflater=getLayoutInflater();
				View view=inflater.inflate(R.layout.loading_progress, null);
				builder.setView(view);
				
				dialog=builder.create();
				dialog.setCancelable(false);
				dialog.show();
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);

					try 
					{
						if (dialog != null && dialog.isShowing()) 
						{
							dialog.dismiss();
						}
					} 
					catch (Exception e) 
					{

					}
					
					try
					{
						if(pendingItems.size()>1)
						{
							sortByDate();
						}
					}
					catch(Exception e)
					{
						
					}
					
				
				// The adapter is created only on the first load. Reloads after adding photos just
				// replace its items.
				if(adapter==null)
				{
					adapter=new ImageGridAdapter(ImageHiddenActivity.this);
					
					adapter.setItems(pendingItems);
					
					recyclerView.setLayoutManager(new GridLayoutManager(ImageHiddenActivity.this, 3));
					recyclerView.setAdapter(adapter);
				}
				else
				{
					adapter.setItems(pendingItems);
				}
				
					pendingItems.clear();
				
				if(adapter.items.size()>0) 
				{
					emptyText.setVisibility(View.GONE);
				}
				else
				{
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText("Tap on (+) icon to hide photos");
				}
				
					invalidateOptionsMenu();
			}
		}

		/**
		 * The extra is stored in the static AdManager.folderPath, so an intent without extras reuses
		 * the last folder. The title is the last path segment: "/a/b/Trips" gives "Trips", and
		 * because split drops trailing empty strings, "/a/b/Trips/" does too.
		 */
		private void readFolderPath()
		{
			if(getIntent().getExtras()!=null)
			{
				AdManager.folderPath=getIntent().getExtras().getString("folderPath");
			}
			
			String []parts=AdManager.folderPath.split("/");
			folderName = parts[parts.length-1];
			
			setTitle(folderName);
		}
		
		/**
		 * Sorts newest first by last-modified time. The long difference is reduced to 1, 0 or -1
		 * rather than cast to int, which could overflow.
		 */
		private void sortByDate() 
		{ 
			Collections.sort(pendingItems, new Comparator<ImageItem>(){
	            public int compare(ImageItem o1, ImageItem o2) {
	                // Newest file first, by last-modified time
	            	if(o1==null || o2==null)
	            	     return -1;
	            	
	            	File file1=new File(o1.getPath());
	            	File file2=new File(o2.getPath());
	          
	            	long num=file2.lastModified()-file1.lastModified();

	            	
	            	if(num>0)
	            	{
	            		return 1;
	            	}
	            	else if(num==0)
	            	{
	            		return 0;
	            	}
	            	else return -1;
	            }
	        });
			
				
		}

	
	
	/**
	 * listFiles returns null when the path is not a readable directory, which leaves the list
	 * empty. Every entry, subfolders included, becomes an item.
	 */
	private void loadFiles()
	{
			File folder=new File(AdManager.folderPath);
			File []files=folder.listFiles();
			
			if(files!=null && files.length>0)
			{
				for(File f:files)
				{
					//GONE marks the item as not selected
					ImageItem imageItem=new ImageItem(f.getAbsolutePath(),View.GONE);
					pendingItems.add(imageItem);
				}
			}
	}
	
	/**
	 * In selection mode, back clears the selection and leaves the mode instead of closing. Any
	 * exception falls back to closing.
	 */
	@Override
	public void onBackPressed()
	{
		try
		{
			if(selectionMode)
			{
				deselectAll();
				exitSelectionMode();
			}
			else
			{
				finish();
			}
		}
		catch(Exception e)
		{
			finish();
		}
	}
	
	/**
	 * Adds ".lock" back to every file that was shared ("a.jpg" becomes "a.jpg.lock"). It then
	 * clears the static list and sets it to null so the next share starts a new one.
	 */
	@Override
	protected void onDestroy() 
	{
		if(AdManager.itemList!=null && AdManager.itemList.size()>0)
		{
			for(String s:AdManager.itemList)
			{
				
				File file=new File(s);
				String parent = file.getParent();
				String name = file.getName();
				File lockedFile = new File(parent, name + ".lock");
				file.renameTo(lockedFile);
			}
			
			AdManager.itemList.clear();
			AdManager.itemList=null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * The paths are copied to an array before the shared list is cleared. With no MIME types
	 * given, the scanner decides each file's type itself.
	 */
	private void scanMediaFiles()
	{
		String []array=scannedPaths.toArray(new String[scannedPaths.size()]);
		scannedPaths.clear();
		
		MediaScannerConnection.scanFile(getApplicationContext(), array, null, new MediaScannerConnection.OnScanCompletedListener() 
		{											
					public void onScanCompleted(String path, Uri uri)
					{
					}
		});
	}
}
