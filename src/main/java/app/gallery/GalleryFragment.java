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

import java.io.File;
import java.util.List;

public class GalleryFragment extends Fragment {

  private int galleryType;
  private App app;


  static public Fragment newInstance(int arg) {
    Fragment fragment = new GalleryFragment();
    Bundle args = new Bundle();
    // Same key as the lookup of galleryType in e1; rename both together.
    args.putInt("ArgGalleryType", arg);
    fragment.o2(args);
    return fragment;
  }


  @Override
  public void e1(Bundle savedInstanceState) {
    super.e1(savedInstanceState);
    galleryType = d0().getInt("ArgGalleryType");
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    app = (App) Z().getApplication();
    View view = inflater.inflate(R.layout.gallery_fragment, container, false);
    File directory = new File("/DCIM/PlutoControllerPhotos");
    List<String> imagePaths = FileUtils.listFilePaths(directory);

    new PhotoAdapter(imagePaths);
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
      // The thumbnail is sized to the ImageView's width and height as they are at bind time.
      holder.imageView.setImageBitmap(ThumbnailUtils
          .extractThumbnail(
              bitmap, holder.imageView.getWidth(), holder.imageView.getHeight()));
    }


    @Override
    public PhotoViewHolder t(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
      return new PhotoViewHolder(view);
    }


    @Override
    public int getItemCount() {
      return paths.size();
    }


    @Override
    public void r(RecyclerView.ViewHolder holder,
        int position) {
      // The cast holds because t only ever creates PhotoViewHolder.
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
