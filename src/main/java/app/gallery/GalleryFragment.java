package app.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.R;

import files.FileUtils;
import storage.StorageUtils;

import java.io.File;
import java.util.List;

/**
 * One gallery tab: a grid of the photos and videos that the camera saved in the app's folder.
 */
public class GalleryFragment extends Fragment {

  private int galleryType;
  private App app;


  static public Fragment newInstance(int arg) {
    Fragment fragment = new GalleryFragment();
    Bundle args = new Bundle();
    // Same key as the lookup of galleryType in onCreate; rename both together.
    args.putInt("ArgGalleryType", arg);
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    galleryType = getArguments().getInt("ArgGalleryType");
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    app = (App) requireActivity().getApplication();
    View view = inflater.inflate(R.layout.gallery_fragment, container, false);
    // The folder that App gives the camera for its snapshots and videos.
    File directory = new File(StorageUtils.getStorageRoot() + "/DCIM/PlutoControllerPhotos");
    List<String> imagePaths = FileUtils.listFilePaths(directory);

    RecyclerView list = view.findViewById(R.id.gallery_list);
    list.setAdapter(new PhotoAdapter(imagePaths));
    return view;
  }


  /**
   * Item count and order follow the paths list passed in; the list is held, not copied.
   */
  public class PhotoAdapter extends RecyclerView.Adapter {

    List<String> paths;


    PhotoAdapter(List<String> paths) {
      this.paths = paths;
    }


    public void bindPhoto(PhotoViewHolder holder, int position) {
      Bitmap bitmap = BitmapFactory.decodeFile(paths.get(position));
      // The thumbnail is sized to the ImageView's fixed layout size: a new holder is bound before
      // it is laid out, when getWidth() is still 0. A video decodes to null and shows no picture.
      holder.imageView.setImageBitmap(ThumbnailUtils
          .extractThumbnail(
              bitmap, holder.imageView.getLayoutParams().width, holder.imageView.getLayoutParams().height));
    }


    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
      return new PhotoViewHolder(view);
    }


    @Override
    public int getItemCount() {
      return paths.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
        int position) {
      // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder.
      bindPhoto((PhotoViewHolder) holder, position);
    }



    class PhotoViewHolder extends RecyclerView.ViewHolder {

      ImageView imageView;


      PhotoViewHolder(View itemView) {
        super(itemView);
        // Every gallery_item layout must contain an ImageView with id photo.
        imageView = itemView.findViewById(R.id.photo);
      }

    }

  }

}
