/*
 * Shows the player a list of pending server orders whose coins can be claimed, and claims one
 * order per tap. onCreate reads the sale factor and device id, builds the list and, if the network
 * is up, calls getOrder. getOrder fetches orders on a background task, parses them into
 * orderArrayList and posts a message to handler. Tapping a row's button records that order's code
 * and coin amount, removes the row and calls cancelOrders to delete the order on the server.
 * handler then refreshes the list, credits the coins through JewelsAndroid and lowers the item
 * count.
 */
package com.norvolio.games.jewel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolio.games.model.Good;
import com.norvolio.games.model.Order;
import com.norvolio.games.utils.HttpConnUtil;
import com.norvolio.wapplugin.http.GameService;
import com.norvolio.wapplugin.support.CommonUtils;
import com.norvolio.wapplugin.tasks.AeWapAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CoinCarAcitivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private String deviceId;

    private ListView listView; 
    private Button refrush;
    private CarAdapter carAdapter;
    private TextView txtView;
    /**
     * Code of the order being claimed: set by a row click, read by cancelOrders' background step,
     * and cleared after the server confirms the delete.
     */
    private String orderCode;
    /**
     * Created in getOrder's onPreExecute and reused by cancelOrders, so a claim relies on an
     * earlier getOrder having built the dialog.
     */
    private ProgressDialog pd;
    private GameService gameService;
    /**
     * Coins to credit for the last claimed order, gift included; handler case 1 only credits and
     * decrements the item count when this is above zero.
     */
    private int amount = 0;
    /**
     * Backing list for CarAdapter: getOrder appends to it, a refresh clears it, and each claim
     * removes one entry.
     */
    private ArrayList<Order> orderArrayList = new  ArrayList<Order>();
    /**
     * Total number of goods across all fetched orders; it is lowered by one per successful claim
     * and passed on to JewelsAndroid.nativeWapGoodsItemNumber.
     */
    private int goodsItemNumber = 0;
    /**
     * Only values strictly between 0 and 1 are treated as a sale; each row then shows and credits
     * an extra round(amount * (1 - sale)) coins.
     */
    private float sale = 1.0f; 
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        deviceId = CommonUtils.getIMEI(mContext);
        sale = getIntent().getFloatExtra("IAB_BUY_SALE", 1.0f);
        
        setContentView(R.layout.car);
        initView();

        gameService = GameService.getInstance(65,deviceId,false,false);
        
        // Without a connection no fetch is made; only the empty-list text and a toast are shown.
        if (HttpConnUtil.checkConState(mContext)) {
            getOrder();
        } else {
            txtView.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, R.string.can_not_to_server, Toast.LENGTH_LONG).show();
        }
    }

    private void initView() {

        txtView = (TextView) findViewById(R.id.carText);
        listView = (ListView) findViewById(R.id.carList);
        refrush = (Button) findViewById(R.id.car_refrush);
        refrush.setOnClickListener(this);
        carAdapter = new CarAdapter();
        listView.setAdapter(carAdapter);        
    }

    /**
     * 判断是否有可领取的金币
     */
    private void getOrder() {
        // The progress dialog is shown before the request, and each handler message dismisses it.
        new AeWapAsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd = new ProgressDialog(mContext);
                pd.setCancelable(false);
                pd.setMessage(getResources().getString(R.string.pd_load_message));
                pd.show();
            }

            @Override
            protected String doInBackground(String... params) {

                return gameService.getOrderInfo();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Log.e("CoinCar result:", String.valueOf(result));
                // Responses of 10 characters or fewer count as "nothing to claim" and send message
                // 3, which reveals the empty-list text.
                if (result != null && result.length() > 10) {
                    try {
                        JSONArray orderList = new JSONArray(result);
                        
                        int orderListLength = orderList.length();
                        if (orderListLength > 0) {
                            int number = 0;
                            for (int i = 0 ;i < orderListLength;i ++) {
                                JSONObject order = orderList.optJSONObject(i);
                                
                                //遍历goodsList 
                                ArrayList<Good> goodList = new ArrayList<Good>();
                                // Each order's goods are added to number, so two orders holding 1
                                // and 3 goods give number 4; only the id and amount of each good
                                // are kept.
                                JSONArray goodArray = order.optJSONArray("goodsList");
                                int goodListLength = goodArray.length();
                                number += goodListLength;
                                for(int j = 0; j < goodListLength; j ++) {
                                    JSONObject good = goodArray.optJSONObject(j);
                                    Good gooditem = new Good();
                                    gooditem.setId(good.optInt("id"));
                                    gooditem.setAmount(good.optInt("amount"));
                                    goodList.add(gooditem);
                                }
                                
                                Order orderItem = new Order();
                                orderItem.setOrderCode(order.optString("order"));
                                orderItem.setOrderDesc(order.optString("des"));
                                orderItem.setOrderName(order.optString("name"));
                                orderItem.setGoodsList(goodList);
                                orderArrayList.add(orderItem);
                            }
                            
                            // Message 2 refreshes the list on the UI thread; the return keeps the
                            // parse-success path from falling into the other branches.
                            handler.sendEmptyMessage(2);
                            
                            JewelsAndroid.nativeWapGoodsItemNumber(number);
                            goodsItemNumber = number;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure sends message 4: the dialog is dismissed, the empty text
                        // is shown and a connection toast appears.
                        handler.sendEmptyMessage(4);
                    }
                    
                } else {
                    handler.sendEmptyMessage(3);
                }
            }

        }.execute("");
    }
    

    /**
     * 领取成功后，通知服务器删除
     */
    private void cancelOrders() {
        new AeWapAsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd.show();
            }

            @Override
            protected String doInBackground(String... params) {

                // Sends the code chosen by the row click, so orderCode must be set before this
                // task starts.
                return gameService.deleteOrder(orderCode);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result != null && result.length() > 2) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        
                        // When the response's ERROR field is the text "null" the delete request is
                        // sent again; any other value clears orderCode and posts message 1.
                        if (jsonObject.optString("ERROR") != null 
                                && jsonObject.optString("ERROR").equals("null")) {
                            cancelOrders();
                        } else {
                            orderCode = null;
                            handler.sendEmptyMessage(1);
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    // An empty or very short reply counts as a failed delete and sends message 4.
                    handler.sendEmptyMessage(4);
                }
            }
            
        }.execute("");
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.car_refrush:
            // The list is cleared and redrawn before refetching, because getOrder appends to
            // orderArrayList and would otherwise duplicate rows.
            if (HttpConnUtil.checkConState(mContext)) {
                txtView.setVisibility(View.INVISIBLE);
                orderArrayList.clear(); 
                carAdapter.notifyDataSetChanged();
                getOrder();
            } else {
                txtView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, R.string.can_not_to_server, Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    /**
     * Runs on the main thread and turns task results into UI changes: 1 means a claimed order was
     * deleted, 2 means orders were loaded, 3 means there is nothing to claim, and 4 means a
     * failure.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                pd.dismiss();
                Toast.makeText(mContext, R.string.gold_added, Toast.LENGTH_LONG).show();
                carAdapter.notifyDataSetChanged();
                // Credits the claimed coins and reports one fewer goods item; if amount is zero,
                // only the toast and list refresh happen.
                if (amount > 0) {
                    JewelsAndroid.nativePaySuccess(amount);
                    
                    goodsItemNumber -=1;
                    JewelsAndroid.nativeWapGoodsItemNumber(goodsItemNumber);
                }
                break;

            case 2:
                pd.dismiss();
                carAdapter.notifyDataSetChanged();
                break;
                
            case 3:
                pd.dismiss();
                txtView.setVisibility(View.VISIBLE);
                break;
                
            case 4:
                pd.dismiss();
                carAdapter.notifyDataSetChanged();
                txtView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, R.string.can_not_to_server, Toast.LENGTH_LONG).show();
                break;
            }
        }
        
    };



    class CarAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;

        public CarAdapter() {
            layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return orderArrayList.size();
        }
        @Override
        public Object getItem(int position) {
            return orderArrayList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;
            // Inflates a row only when none is recycled; the ViewHolder kept in the tag avoids
            // repeated view lookups.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.car_item, null);
                viewHolder = new ViewHolder(
                        (ImageView) view.findViewById(R.id.car_item_image),
                        (Button) view.findViewById(R.id.car_item_btn_get),
                        (TextView) view.findViewById(R.id.car_item_desc)
                        );
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Order order = orderArrayList.get(position);
            String txtDesc = order.getOrderDesc();
            // A server description takes priority; otherwise the name is shown, with a gift note
            // when a sale applies. For example, if the first good's amount is 200 and sale is
            // 0.75, round(200 * 0.25) gives "(Add 50 coins as gift)". Only the first good of an
            // order is used.
            if (txtDesc != null && txtDesc.length() > 0) {
                viewHolder.desc.setText(order.getOrderDesc());
            } else {
                if(sale>0.0f && sale<1.0f){
                    int temp = orderArrayList.get(position).getGoodsList().get(0).getAmount();
                    viewHolder.desc.setText(
                            order.getOrderName()+"(Add " + Math.round(temp*(1.0f-sale)) + " coins as gift)");
                }else{
                    viewHolder.desc.setText(order.getOrderName());
                }
            }

            viewHolder.icon.setBackgroundResource(R.drawable.miner_item);
            viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // cancelOrders starts before amount is set, but amount is only read in handler
                    // after the network reply, which arrives after this click handler has
                    // finished.
                    orderCode = orderArrayList.get(position).getOrderCode();
                    cancelOrders();
                    amount = 0;
                    int temp = orderArrayList.get(position).getGoodsList().get(0).getAmount();
                    if(sale>0.0f && sale<1.0f){
                        // For example, an amount of 100 with sale 0.8 becomes 100 + round(20) =
                        // 120 coins credited.
                        temp += Math.round(temp*(1.0f-sale));
                    }
                    amount = temp;
                    // The row leaves the backing list at once; the visible list is only redrawn
                    // when handler receives message 1 or 4.
                    orderArrayList.remove(position);
                }
            });
            return view;
        }

    }
    /**
     * Holds the three views of one inflated row so getView can rebind them without looking them up
     * again.
     */
    class ViewHolder {
        ImageView icon;
        TextView desc;
        Button cancel;
        public ViewHolder(ImageView icon, Button cancel, TextView desc) {
            this.icon = icon;
            this.cancel = cancel;
            this.desc = desc;
        }

    }
}
