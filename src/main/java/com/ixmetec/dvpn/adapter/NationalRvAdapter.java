/*
 * Lists the servers of one group in a RecyclerView, marks the rows whose country matches the
 * selected server, and measures each row's latency in the background. Depending on
 * connectionSteps, a row either asks V2rayController for a delay on the decrypted config or runs
 * one system ping against the host from the config's first remote line. Results are posted back to
 * the main thread and shown in a colour for their range. Taps go to ServerListAdapterCallbacks and
 * then redraw the whole list, which starts fresh measurements for every bound row.
 */
package com.ixmetec.dvpn.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.ItemsServersNatoinalRecViewBinding;
import com.ixmetec.dvpn.interfaces.ServerListAdapterCallbacks;
import com.ixmetec.dvpn.model.Server;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.Crypto;
import com.bumptech.glide.Glide;

import dev.dev7.lib.v2ray.V2rayController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NationalRvAdapter extends RecyclerView.Adapter<NationalRvAdapter.NationalRvViewHolder>{

    private List<Server> extractedValues;
    private final ServerListAdapterCallbacks listener;
    private Server selectedServer;
    private int selectedPosition = -1;
    /**
     * Chooses the measuring method in bind. Values other than AppData.V2RAY_CONNECT and
     * AppData.OPENVPN_CONNECT start no measurement.
     */
    private final int connectionSteps;


    /**
     * selectedServer must be non-null, since bind reads its country for every row.
     */
    public NationalRvAdapter(List<Server> servers, ServerListAdapterCallbacks listener, Server selectedServer, int connectionSteps) {
        this.extractedValues = servers;
        this.listener = listener;
        this.selectedServer = selectedServer;
        this.connectionSteps = connectionSteps;
    }



    @NonNull
    @Override
    public NationalRvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemsServersNatoinalRecViewBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.items_servers_natoinal_rec_view,
                parent,
                false
        );
        return new NationalRvViewHolder(binding);
    }


    @Override
    public void onBindViewHolder(@NonNull NationalRvViewHolder holder, int position) {
        holder.bind(extractedValues.get(position),position);
    }

    @Override
    public int getItemCount() {
        return extractedValues.size();
    }

    class NationalRvViewHolder extends RecyclerView.ViewHolder {
        private ItemsServersNatoinalRecViewBinding binding;

        public NationalRvViewHolder(ItemsServersNatoinalRecViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Server server, int position) {
            // A ping result is shown only while the row still shows the server it was measured for.
            binding.txtPingV2ray.setTag(server);

            if (connectionSteps == AppData.V2RAY_CONNECT){
                // Each bind makes its own pool for a single task and shuts it down when that task
                // ends, so scrolling creates one short-lived pool per bound row.
                ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
                Handler handler = new Handler(Looper.getMainLooper());
                executorService.submit(() -> {
                    //Background work here
                    long pingms = V2rayController.getV2rayServerDelay(Crypto.DecryptThis(AppData.FileDetailsMap.get(server.getOvpn())));
                    // Views may only be touched on the main thread, so the result is posted to the
                    // main Looper, where the tag check drops it if the row now shows another
                    // server.
                    handler.post(() -> {
                        if (binding.txtPingV2ray.getTag() != server) return;
                        // A value of -1 means no answer. Otherwise 450, for example, shows green,
                        // 900 yellow and 2000 red, and the number is shown without a unit.
                        if (pingms == -1L){
                            binding.txtPingV2ray.setTextColor(Color.RED);
                        }else if (pingms <= 700){
                            binding.txtPingV2ray.setTextColor(Color.GREEN);
                        }else if (pingms <= 1500){
                            binding.txtPingV2ray.setTextColor(Color.YELLOW);
                        }else{
                            binding.txtPingV2ray.setTextColor(Color.RED);
                        }
                        binding.txtPingV2ray.setText(pingms+"");
                    });
                    // This runs inside the task after the post, so the pool takes no new work and
                    // its thread ends once this task returns.
                    executorService.shutdown();
                });
            } else if (connectionSteps == AppData.OPENVPN_CONNECT) {

                ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
                Handler handler = new Handler(Looper.getMainLooper());

                executorService.submit(() -> {
                    try {
                        String config = Crypto.DecryptThis(AppData.FileDetailsMap.get(server.getOvpn()));
                        // Only the first line starting with "remote " is used. A line "remote H
                        // 1194" gives host H, and a remote line with no second token leaves host
                        // null.
                        String[] lines = config.split("\n");
                        String host = null;

                        // استخراج آدرس IP یا دامنه از خط remote
                        for (String line : lines) {
                            if (line.startsWith("remote ")) {
                                String[] parts = line.split(" ");
                                if (parts.length >= 2) {
                                    host = parts[1];
                                }
                                break;
                            }
                        }

                        if (host != null) {
                            // اجرای دستور ping
                            Process process = Runtime.getRuntime().exec("ping -c 1 " + host);
                            int exitCode = process.waitFor();

                            final double pingTime;

                            if (exitCode == 0) {
                                BufferedReader reader = new BufferedReader(
                                        new InputStreamReader(process.getInputStream()));
                                StringBuilder output = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    output.append(line).append("\n");
                                }

                                String result = output.toString();
                                String timeValue = null;

                                // پارس کردن خروجی برای استخراج مقدار ping
                                for (String pingLine : result.split("\n")) {
                                    if (pingLine.contains("time=")) {
                                        int start = pingLine.indexOf("time=") + 5;
                                        int end = pingLine.indexOf(" ms", start);
                                        timeValue = pingLine.substring(start, end);
                                        break;
                                    }
                                }

                                if (timeValue != null) {
                                    pingTime = Double.parseDouble(timeValue);
                                } else {
                                    pingTime = -1; // Ping Failed
                                }
                                Log.e("OPENVPN PING", String.valueOf(pingTime));
                            } else {
                                pingTime = -1; // Ping Failed
                            }

                            handler.post(() -> {
                                if (binding.txtPingV2ray.getTag() != server) return;
                                // -1 is only ever assigned as the failure marker, so the exact
                                // comparison matches it. Measured values use the same 700 and 1500
                                // colour limits as the V2ray branch and are shown with " ms".
                                if (pingTime == -1.0 ) {
                                    // No Ping
                                    binding.txtPingV2ray.setTextColor(Color.RED);
                                    binding.txtPingV2ray.setText("Ping Failed");
                                } else {
                                    // Ping
                                    if (pingTime <= 700) {
                                        binding.txtPingV2ray.setTextColor(Color.GREEN);
                                    } else if (pingTime <= 1500) {
                                        binding.txtPingV2ray.setTextColor(Color.YELLOW);
                                    } else {
                                        binding.txtPingV2ray.setTextColor(Color.RED);
                                    }
                                    binding.txtPingV2ray.setText(pingTime+" ms");
                                }
                            });
                        } else {
                            // No remote host was found, so a fixed message is shown in red.
                            handler.post(() -> {
                                if (binding.txtPingV2ray.getTag() != server) return;
                                binding.txtPingV2ray.setTextColor(Color.RED);
                                binding.txtPingV2ray.setText("مشکل در سرور");
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(() -> {
                            if (binding.txtPingV2ray.getTag() != server) return;
                            binding.txtPingV2ray.setTextColor(Color.RED);
                            binding.txtPingV2ray.setText("خطا");
                        });
                    } finally {
                        executorService.shutdown();
                    }
                });

            }


            binding.txtNationalServer.setText(server.getCountry());
            Log.e("NationalRvAdapter",selectedServer.getCountry());
            // Rows are matched by country, not by identity, so every row with the selected
            // server's country shows the on icon.
            if (Objects.equals(server.getCountry(), selectedServer.getCountry())) {
                Log.e("NationalRvAdapter","w");
                binding.imgOnServer.setImageResource(R.drawable.ic_on);

            }else{
                binding.imgOnServer.setImageResource(R.drawable.ic_off);
            }
            // Both the icon and the whole row report the server at this bind's position and then
            // redraw all rows, which reruns every bound row's measurement.
            binding.imgOnServer.setOnClickListener(view -> {
                listener.onServerClicked(extractedValues.get(position));
                notifyDataSetChanged();
            });
            binding.ilsServerHolder.setOnClickListener(view -> {
                listener.onServerClicked(extractedValues.get(position));
                notifyDataSetChanged();
            });
            // Glide loads the signal image from the server's URL and ties the request to the row
            // view.
            Glide.with(binding.getRoot())
                    .load(server.getSignalUrl())
                    .into(binding.ilsServerSignal);

            // Applies the binding now so the row shows its text and icon before the next frame.
            binding.executePendingBindings();
        }
    }
}
