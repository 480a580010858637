/*
 * Backs a photo grid for a car condition report, in which the first fNum cells are fixed slots for
 * set views of the car and later cells are extra photos. Each fixed slot holds a file path, or ""
 * until it is filled. getCount adds one trailing cell while the list has fewer than 6 entries.
 * getView binds every cell through a cached view holder, which picks the fixed, extra or add-cell
 * branch from the position and the path. Taps go out through OnItemClickListenrer, while delete
 * buttons remove the local file and update the shared list themselves.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CarConditionReportPicGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<String> mArrayList;

    /**
     * Parallel arrays indexed by fixed-slot position: slot i shows carImgData[i] when empty or
     * when loading fails, and carImgSecData[i] as its label.
     */
    private int[] carImgData = {R.mipmap.car_main_driver_side_img, R.mipmap.car_secondary_driver_side_img, R.mipmap.car_rear_img, R.mipmap.car_inside_front_row_img, R.mipmap.car_inside_back_row_img};
    private String[] carImgSecData = {"主驾驶侧身(含轮胎)", "副驾驶侧身(含轮胎)", "车正后方", "车内前排", "车内后排"};
    /**
     * Indexed by carConditionState, so states 0 and 1 both show the "before" image and state 2
     * shows the "after" image.
     */
    private int[] carMoreImg = {R.mipmap.car_before_more_img, R.mipmap.car_before_more_img, R.mipmap.car_after_more_img};

    private int fixNum;
    private int carConditionState = 0;      //1-取车，2-还车

    private OnItemClickListenrer onItemClickListenrer = null;

    /**
     * Shared by every delete button in the grid, so two deletes less than 1000 ms apart are
     * dropped even on different cells.
     */
    private long lastClickTime = 0;

    public CarConditionReportPicGridAdapter(Context context, int fNum, int state) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mArrayList = new ArrayList<>();
        // Pre-fills each fixed slot with "" so slots keep their index before any photo is taken;
        // fNum of 0 or less gives a grid with no fixed slots.
        if (fNum > 0) {
            for (int i = 0; i < fNum; i++) {                    //先添加固定图片
                mArrayList.add("");
            }
        }
        fixNum = fNum;
        // Any other state leaves 0, which still indexes carMoreImg.
        if (state == 1 || state == 2) {
            carConditionState = state;
        }
    }

    /**
     * Appends an extra photo after the fixed slots; a null or empty path adds nothing but still
     * refreshes the grid.
     */
    public void addItem(String path) {
        if (!TextUtils.isEmpty(path)) {
            mArrayList.add(path);
        }
        notifyDataSetChanged();
    }

    /**
     * Fills fixed slot pos, first deleting the file of any photo it replaces; paths for pos at or
     * past fixNum are ignored.
     */
    public void addItemAndPosition(String path, int pos) {
        if (!TextUtils.isEmpty(path) && pos < fixNum) {
            String oldPath = mArrayList.get(pos);
            if (!TextUtils.isEmpty(oldPath)) {
                File oldFile = new File(oldPath);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            }
            mArrayList.set(pos, path);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, including "" for unfilled fixed slots, so changes made by the
     * caller show in the grid.
     */
    public List<String> getPicPaths() {
        return mArrayList;
    }

    @Override
    public int getCount() {
        // Adds the add cell while under 6 entries: with 5 fixed slots and no extras, size 5 gives
        // 6 cells, the last one the add cell; after one extra, size 6 gives 6 cells and no add
        // cell.
        if (mArrayList.size() < 6) {
            return mArrayList.size() + 1;
        }
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // The position just past the list is the add cell, which has no path.
        if (position < mArrayList.size()) {
            return mArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CarConditionPicViewHolder carConditionPicViewHolder;
        // The holder is cached in the view's tag so recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_carcondition_pic, null);
            carConditionPicViewHolder = new CarConditionPicViewHolder(convertView);
            convertView.setTag(carConditionPicViewHolder);
        } else {
            carConditionPicViewHolder = (CarConditionPicViewHolder) convertView.getTag();
        }
        // A null item (the add cell) is bound as "", which sends it down the empty-path branch.
        if (getItem(position) != null) {
            carConditionPicViewHolder.bindData((String) getItem(position), position);
        } else {
            carConditionPicViewHolder.bindData("", position);
        }
        return convertView;
    }

    class CarConditionPicViewHolder {

        private FrameLayout carImgBg;
        private ImageView carImg;
        private TextView carImgSec;
        private ImageView deleteBtn;

        CarConditionPicViewHolder(View v) {
            carImgBg = (FrameLayout) v.findViewById(R.id.adapter_carCondition_Bg);
            carImg = (ImageView) v.findViewById(R.id.adapter_carCondition_carImg);
            carImgSec = (TextView) v.findViewById(R.id.adapter_carCondition_carSec);
            deleteBtn = (ImageView) v.findViewById(R.id.adapter_carCondition_deleteBtn);

            //重新设置图片的高度
            int screenWidth = ScreenUtils.getScreenWidth(mContext);
            if (screenWidth > 0) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) carImgBg.getLayoutParams();
                // Sets the cell height to 3/8 of the screen width less 25dp; on a 1080 px screen
                // where 25dp is 75 px this gives (1080 - 75) * 3 / 8 = 376 px with integer
                // division.
                layoutParams.height = (screenWidth - CommonUtils.dp2px(mContext, 25)) * 3 / 8;
                carImgBg.setLayoutParams(layoutParams);
            }
        }

        public void bindData(String url, final int position) {
            // Fixed-slot cells get their label and sample image whether filled or not.
            if (position < fixNum) {
                carImgSec.setText(carImgSecData[position]);
                carImgSec.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(url)) {
                    // If the photo fails to load, the slot's sample image is shown in its place.
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setFailureDrawableId(carImgData[position])
                            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            .build();
                    x.image().bind(carImg, url, imageOptions);
                    deleteBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Debounce using the shared click time.
                            if (System.currentTimeMillis() - lastClickTime < 1000) {
                                return;
                            }

                            lastClickTime = System.currentTimeMillis();

                            // Reads the path by the position captured at bind time.
                            String oldPath = mArrayList.get(position);
                            if (!TextUtils.isEmpty(oldPath)) {
                                File oldFile = new File(oldPath);
                                if (oldFile.exists()) {
                                    oldFile.delete();
                                }
                            }
                            // The listener is called after the file is deleted but before the slot
                            // is cleared, so getPicPaths still holds the old path during the
                            // callback.
                            if (onItemClickListenrer != null) {
                                onItemClickListenrer.onDeleteImgClick(position);
                            }
                            // The fixed slot is reset to "" rather than removed so the later slots
                            // keep their index.
                            mArrayList.set(position, "");
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // An empty slot shows its sample image stretched; the delete button is hidden
                    // and its listener cleared so a recycled view keeps no old handler.
                    carImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    carImg.setImageResource(carImgData[position]);
                    deleteBtn.setVisibility(View.INVISIBLE);
                    deleteBtn.setOnClickListener(null);
                }
                // A tap on a fixed slot, filled or empty, is reported with its position.
                carImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListenrer != null) {
                            onItemClickListenrer.onFixPositionClick(position);
                        }
                    }
                });
            } else {
                // Extra photos and the add cell carry no label.
                carImgSec.setText("");
                carImgSec.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(url)) {
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setFailureDrawableId(carMoreImg[carConditionState])
                            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            .build();
                    x.image().bind(carImg, url, imageOptions);
                    // A filled extra photo has no tap action; this clears any listener left from a
                    // recycled add cell.
                    carImg.setOnClickListener(null);
                    deleteBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (System.currentTimeMillis() - lastClickTime < 1000) {
                                return;
                            }

                            lastClickTime = System.currentTimeMillis();

                            String oldPath = mArrayList.get(position);
                            if (!TextUtils.isEmpty(oldPath)) {
                                File oldFile = new File(oldPath);
                                if (oldFile.exists()) {
                                    oldFile.delete();
                                }
                            }
                            if (onItemClickListenrer != null) {
                                onItemClickListenrer.onDeleteImgClick(position);
                            }
                            // Extras are removed outright, shifting later extras down one index;
                            // once the list drops below 6 entries, getCount brings back the add
                            // cell.
                            mArrayList.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    carImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    carImg.setImageResource(carMoreImg[carConditionState]);
                    deleteBtn.setVisibility(View.INVISIBLE);
                    deleteBtn.setOnClickListener(null);
                    // Empty cells past the fixed slots are the add cell, and a tap asks the
                    // listener to add a photo.
                    carImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListenrer != null) {
                                onItemClickListenrer.onAddImgClick();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Callbacks only report the tap; file deletion and list changes are done by the adapter
     * itself.
     */
    public interface OnItemClickListenrer {
        void onAddImgClick();

        void onFixPositionClick(int pos);

        void onDeleteImgClick(int pos);
    }

    public void setOnItemClickListenrer(OnItemClickListenrer onItemClickListenrer) {
        this.onItemClickListenrer = onItemClickListenrer;
    }
}
