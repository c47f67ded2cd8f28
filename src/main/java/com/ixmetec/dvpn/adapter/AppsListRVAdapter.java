/*
 * Shows installed apps in a RecyclerView, one row per AppItemModel with its name, package name,
 * icon and a switch for the excluded state. Tapping a row flips the model's excluded flag, shows
 * the same value on the switch and reports the row to the hosting Context through
 * AppsListRVAdapterCallbacks. Blocked apps are never toggled and only show a toast. changeDataSet
 * swaps the whole list and redraws every row.
 */
package com.ixmetec.dvpn.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.interfaces.AppsListRVAdapterCallbacks;
import com.ixmetec.dvpn.model.AppItemModel;

import java.util.ArrayList;

public class AppsListRVAdapter extends RecyclerView.Adapter<AppsListRVAdapter.AppsViewHolder>{

    /**
     * changeDataSet replaces this list as a whole, and tapping a row changes the models in it in
     * place.
     */
    private ArrayList<AppItemModel> InstalledAppsArray;
    private final AppsListRVAdapterCallbacks callbacks;
    private final Context context;

    /**
     * The Context must also implement AppsListRVAdapterCallbacks, otherwise the cast throws
     * ClassCastException here.
     */
    public AppsListRVAdapter(Context mContext, ArrayList<AppItemModel> installedAppsArray){
        InstalledAppsArray = installedAppsArray;
        callbacks = (AppsListRVAdapterCallbacks) mContext;
        context = mContext;
    }

    @NonNull
    @Override
    public AppsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the list item layout.
        View view = LayoutInflater.from(context).inflate(R.layout.app_list_view, parent, false);
        // Return the AppsViewHolder object.
        return new AppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppsViewHolder holder, final int position) {
        // The no-argument Handler uses the current thread's Looper, which is the main thread
        // during binding, so the row contents are filled on a later pass of the message loop
        // rather than inside this call.
        Handler appNameDelay = new Handler();
        appNameDelay.post(new Runnable() {
            @Override
            public void run() {
                // set appName
                holder.appName.setText(InstalledAppsArray.get(position).getName());
                // set PackageName
                holder.appPackageName.setText(InstalledAppsArray.get(position).getPackageName());
                // set Icon
                holder.appIcon.setImageDrawable(InstalledAppsArray.get(position).getIcon());
                // A blocked app always shows the switch on, whatever its excluded flag holds.
                if (InstalledAppsArray.get(position).isBlocked()) {
                    holder.appExclude.setChecked(true);
                } else {
                    holder.appExclude.setChecked(InstalledAppsArray.get(position).isExcluded());
                }
            }
        });
        // The listener reads the item at the position passed to this bind and toggles its excluded
        // flag and the switch together. It then hands the same position and model to the callback.
        holder.appItemLayout.setOnClickListener(view -> {
            if (!InstalledAppsArray.get(position).isBlocked()){
                if (InstalledAppsArray.get(position).isExcluded()) {
                    holder.appExclude.setChecked(false);
                    InstalledAppsArray.get(position).setExcluded(false);
                } else {
                    holder.appExclude.setChecked(true);
                    InstalledAppsArray.get(position).setExcluded(true);
                }
                callbacks.onAppClicked(position, InstalledAppsArray.get(position));
            }
            else {
                // Blocked apps keep their state, and the tap only shows a short fixed message.
                Toast.makeText(context, "این برنامه توسط توسعه دهنده مسدود شده است.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes the new list by reference and redraws all rows, since no finer change notification is
     * sent.
     */
    public void changeDataSet(ArrayList<AppItemModel> appsArray){
        // Change data set.
        this.InstalledAppsArray = appsArray;
        // Notifies the attached observers that the underlying data has been changed
        // and any View reflecting the data set should refresh itself.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return InstalledAppsArray.size();
    }

    public static class AppsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout appItemLayout;
        TextView appName;
        TextView appPackageName;
        ImageView appIcon;
        SwitchCompat appExclude;

        public AppsViewHolder(View itemView){
            super(itemView);
            // Initialize the item views.
            appItemLayout = itemView.findViewById(R.id.alv_app_holder);
            appName = itemView.findViewById(R.id.alv_app_name);
            appPackageName = itemView.findViewById(R.id.alv_app_package_name);
            appIcon = itemView.findViewById(R.id.alv_app_image);
            appExclude = itemView.findViewById(R.id.alv_switch_app_is_excluded);
        }
    }
}
