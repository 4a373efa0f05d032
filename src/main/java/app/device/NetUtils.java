/*
 * Picks one IPv4 address of the device by collecting the non-loopback IPv4 addresses of every
 * network interface, then preferring one on wlan0, then one in 192.168.
 */
package app.device;

import android.util.Log;

import app.log.LogUtil;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetUtils {
    private static String TAG = "NetUtils";

    /**
     * 获取活动网络的IP地址，遍历所有的网络接口，过滤掉回送地址。
     * 优先返回wlan0的地址，否则返回以192.168.开头的地址
     */
    public static String getLocalIpAddress() {
        // Parallel lists: index i of inameList names the interface that owns address i in
        // inetList.
        ArrayList<String> inetList=new ArrayList<String>();//ip地址
        ArrayList<String> inameList=new ArrayList<String>();//接口名
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface ni = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> enumIpAddress = ni.getInetAddresses();

                while (enumIpAddress.hasMoreElements()) {
                    InetAddress ia = enumIpAddress.nextElement();
                    // 不是IPv6地址
                    if (!(ia instanceof Inet6Address)) {
                    	String hostAddress = ia.getHostAddress();
                        LogUtil.debug(TAG, "" + hostAddress);
                        if (!"127.0.0.1".equals(hostAddress)) {
                            Log.d(TAG,"ni.getName()=="+ ni.getName()+",ia.getHostAddress()="+ ia.getHostAddress());
                            inetList.add(ia.getHostAddress());
                            inameList.add(ni.getName());
                        }
                    }
                }//end while
            }//end while
        } catch (SocketException ex) {
            // A SocketException ends the scan. Whatever was collected so far is still used below,
            // and an empty list yields null.
            LogUtil.info(TAG, "SocketException");
            ex.printStackTrace();
        }

        String lpr=null;
        // A single candidate is returned whatever its interface is.
        if(inetList.size()==1)
        {
            lpr=inetList.get(0);
        }
        else if(inetList.size()>1)
        {

            for(int i=0;i<inetList.size();i++)
            {
                String ip=inetList.get(i);
                Log.d(TAG,"ip="+ip+",name="+inameList.get(i));
                if(inameList.get(i).toLowerCase().equals("wlan0"))
                {
                    return ip;
                }
                else
                {
                    if(ip.startsWith("192.168."))
                    {
                        lpr=ip;
                    }
                }
            }
        }

        return lpr;
    }
}
