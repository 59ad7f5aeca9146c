/*
 * Runs a network speed test and a DNS/connection timing probe on a shared thread pool, reporting
 * progress through numeric status codes. startSpeedTest fetches bucket hosts and an upload token,
 * TCP-pings every host in parallel and picks the fastest. It then runs a timed download test and a
 * timed upload test against that host. Both tests measure throughput from the app's whole-UID byte
 * counters in TrafficStats, sampled every 200 ms. resolveHosts issues one uncached HTTP request
 * whose OkHttp event callbacks become coded results, and the finished pipelines deliver their
 * results to listeners on the Android main thread.
 */
package speedtest.apptest.master.data

import android.content.Context
import android.net.TrafficStats
import android.text.TextUtils
import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import speedtest.apptest.master.model.HostInfo
import speedtest.apptest.master.model.StsToken
import speedtest.apptest.master.scan.ScanEvents

class SpeedTester {
    companion object {
        /**
         * Cached pool shared by every pipeline here, both as the subscribeOn scheduler and for
         * each parallel ping, range download and upload, so threads are created on demand and
         * reused.
         */
        val executor: ExecutorService = Executors.newCachedThreadPool()

        //开始测速，根据回调信息判断测速阶段和处理结果
        fun startSpeedTest(context: Context, listener: TestListener, apiTimeoutMills: Long, uploadTimeoutSeconds:Long, downloadTimeoutSeconds: Long) {

            // The emission order is the protocol the listener sees: 102, 103, 104 with the best
            // ping in ms (0 if none), 108, repeated 109 download samples, 110 download result,
            // 105, more 109 upload samples, then 106 upload result.
            var flowable = Observable.create(ObservableOnSubscribe<Any> { emitter ->
                var hosts:Array<String>
                //获取文件服务器列表
                val vendors = RemoteResourceClient.fetchBuckets(apiTimeoutMills)
                // The array is sized before the empty check, so an empty vendor list still throws
                // below.
                hosts = Array(vendors.size) {""}
                if (vendors.isEmpty())
                    // Throwing inside create routes the failure to onError, so listener.onError
                    // receives it.
                    throw Exception()
                //获取StSToken
                val stsTokenModel = RemoteResourceClient.fetchStsToken(apiTimeoutMills)
                if (stsTokenModel == null || TextUtils.isEmpty(stsTokenModel.token))
                    throw Exception()
                vendors.forEachIndexed { index, vendor -> hosts[index] = vendor.host }
                emitter.onNext(Pair(102, ""))
                emitter.onNext(Pair(103, ""))
                val pair = pingHosts(hosts)
                emitter.onNext(Pair(104, pair?.second?:0))
                // Uses the bucket whose host matched the fastest ping; when no host answered,
                // pingHosts returns null and the first bucket is used.
                val bucket = (if (pair != null) vendors.firstOrNull { bucket -> bucket.host == pair.first } else null) ?: vendors[0]
                emitter.onNext(Pair(108, 0))
                emitter.onNext(downloadTest(context,bucket.downloadUrl,emitter,downloadTimeoutSeconds))
                emitter.onNext(Pair(105, 0))
                emitter.onNext(uploadTest(context,bucket.host,bucket.endpoint,"SPEEDY.OBJ",stsTokenModel,emitter,uploadTimeoutSeconds))
                emitter.onComplete()
            })

            // The blocking test body runs on the pool, while every listener callback is delivered
            // on the main thread.
            flowable.subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // Status 100 is sent as soon as the subscription starts, before any
                        // network work.
                        listener.onMessage(100, "")
                    }

                    override fun onError(e: Throwable) {
                        listener.onError(e)
                    }


                    override fun onComplete() {
                        listener.onComplete()
                    }

                    override fun onNext(t: Any) {
                        if (t is Pair<*, *>) {
                            if (t.first == 111) {
                                listener.onFinished()
                            } else {
                                // The payload is stringified, so a result Pair(110, Pair(5, 8))
                                // reaches the listener as status 110 with message "(5, 8)".
                                listener.onMessage(t.first as Int, "${t.second}")
                            }
                            Log.e("TAG", "${t.first}:${t.second}")
                        }
                    }
                })
            println("startTestSpeed")
        }

        //域名解析接口，解析过程中的耗时信息通过回调返回，withDetail参数控制是否在回调中额外返回解析出的主机信息
        fun resolveHosts(url:String,timeout:Long,context: Context,callback:ResultCallback,withDetail:Boolean){
            // Codes 2000 to 2007 come from the OkHttp event listener in lookupHosts, 2008 carries
            // a timestamp taken after the request, 2009 the list of HostInfo and 2010 marks
            // completion.
            Observable.create(ObservableOnSubscribe<Pair<Int, Any?>> { emitter->
                val addresses = lookupHosts(url, emitter,timeout)
                if (withDetail) {
                    emitter.onNext(Pair(2008,System.currentTimeMillis()))
                    val hostInfos = ArrayList<HostInfo>()
                    for (index in addresses.indices) {
                        val ip = addresses[index].hostAddress
                        // InetAddress.getHostName may perform a reverse DNS lookup, so this loop
                        // can block for each address.
                        val hostName = addresses[index].getHostName()
                        hostInfos.add(HostInfo(ip, hostName))
                    }
                    emitter.onNext(Pair(2009, hostInfos))
                }
                emitter.onComplete()
            })
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action {
                    // Placed after observeOn, so the completion code 2010 is also delivered on the
                    // main thread, after every result.
                    callback.onResult(Pair(2010, ""))
                })
                .subscribe(Consumer<Pair<Int, Any?>> {
                    callback.onResult(it)
                })
        }

        fun startTestWithListener(context: Context, listener: ScanEvents.ScanListener) {
            // Delegates entirely to ScanEvents and does not use the Rx pipelines of this class.
            ScanEvents(context, listener).start()
        }

        //并行ping所有主机，返回延迟最小的一个
        private fun pingHosts(hosts: Array<String>): Pair<String,Int>? {
            // Only values with a positive ping can replace the initial state, so the result stays
            // null when every ping fails or rounds to 0 ms.
            var minPingHost: Pair<String, Int>? = null
            var minPing: Int = Int.MAX_VALUE
            println("checkPing:${Thread.currentThread().id}")
            // Each host is pinged on its own pool thread, while blockingSubscribe keeps the caller
            // waiting until all pings end; onNext calls are serialized, so the two minimum
            // variables need no locking.
            Observable.fromArray(*hosts)
                .flatMap(Function<String, Observable<Pair<String, Int>>> { domain ->
                    Observable.fromCallable(Callable<Pair<String, Int>> {
                        val host = domain.substring(domain.indexOf("://", 0, false) + 3)
                        println("ping:$host")
                        val time = tcpPing(host, 443, 1000)
                        println("ping:$time")
                        Pair(domain, time)
                    }).subscribeOn(Schedulers.from(executor))
                })
                .blockingSubscribe(object:Observer<Pair<String, Int>>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable?) {
                    }

                    override fun onNext(t: Pair<String, Int>) {
                        // A strictly smaller time is required, so on a tie the host that answered
                        // first is kept.
                        if (t.second > 0 && minPing > t.second) {
                            minPingHost = t
                            minPing = t.second
                        }
                    }

                    // Errors are dropped, so whatever minimum was found before the error is still
                    // returned.
                    override fun onError(e: Throwable?) {
                    }
                })
            return minPingHost
        }

        private fun uploadTest(context: Context, uploadHost:String, endpoint:String, objectName: String,stsToken:StsToken,emitter: ObservableEmitter<Any>,
                                 testDuration: Long): Pair<Int, Pair<Int, Int>>{
            println("checkUpstream:${Thread.currentThread().id}")
            // Seven uploads run in parallel, named objectName plus each index, e.g. "SPEEDY.OBJ0"
            // and "SPEEDY.OBJ7".
            val integers = arrayOf<Int>(0, 1, 2, 3, 7, 8, 9)
            var startTime: Long = 0
            var result = false
            // One 1 MiB random buffer is shared by every upload.
            val uploadBytes = ByteArray(1048576)
            Random().nextBytes(uploadBytes)
            var startSnapshot: Long = 0
            val uid = context.getApplicationInfo().uid

            // doOnSubscribe runs on this thread during subscribe(), so the start snapshot and time
            // are set before the sampling loop reads them.
            val disposable = Observable.fromArray(*integers)
                .flatMap(Function<Int, Observable<Long>> { index ->
                    Observable.fromCallable(Callable<Long> { RemoteResourceClient.uploadObject(context,uploadHost, endpoint, objectName+index,stsToken,uploadBytes) })
                        .subscribeOn(Schedulers.from(executor))
                })
                .doOnSubscribe(Consumer<Disposable> {
                    startSnapshot = TrafficStats.getUidTxBytes(uid)
                    startTime = System.currentTimeMillis()
                })
                .doOnComplete(Action { result = true })
                .subscribe()

            var index = 0
            var maxThroughput: Long = 0

            while (!result) {
                index++
                val endSnapshot = TrafficStats.getUidTxBytes(uid)
                if (startSnapshot != 0L) {
                    // Bits per second since the start, e.g. 2,500,000 bytes sent in 2000 ms gives
                    // 2,500,000 * 1000 * 8 / 2000 = 10,000,000; maxOf avoids dividing by zero on
                    // the first sample.
                    val bps = (endSnapshot - startSnapshot) * 1000 * 8 / maxOf(1L, System.currentTimeMillis() - startTime)
                    emitter.onNext(Pair(109, bps))
                    if (bps > maxThroughput) {
                        maxThroughput = bps
                    }
                }
                // Caps sampling at the test duration: with 10 seconds the loop breaks when index
                // reaches 51, after 50 sleeps of 200 ms.
                if (index * 200 > testDuration * 1000) {
                    break
                }
                Thread.sleep(200)
            }
            if (!result) {
                // Disposing abandons the uploads still running when time runs out.
                disposable.dispose()
            }
            var avgThroughput: Long = 0
            if (startTime > 0) {
                val endSnapshot = TrafficStats.getUidTxBytes(uid)
                // The average covers all bytes sent since the start, including anything sent after
                // the last sample.
                avgThroughput = (endSnapshot - startSnapshot) * 1000 * 8 / (System.currentTimeMillis() - startTime)
            }
            // The reported peak is never below the average.
            maxThroughput = if (avgThroughput > maxThroughput) avgThroughput else maxThroughput
            // Code 106 carries the upload average and peak in bits per second.
            return Pair(106, Pair(avgThroughput.toInt(), maxThroughput.toInt()))
        }

        private fun downloadTest(context: Context,downloadHost:String,emitter: ObservableEmitter<Any>,testDuration: Long):Pair<Int, Pair<Int, Int>> {
            println("checkDownStream:${Thread.currentThread().id}$downloadHost")
            var result = false
            var maxThroughPut: Long = 0
            var startSnapshot: Long = 0
            var startTime: Long = 0
            // The range downloads add their calls from pool threads, so the list is synchronized.
            val downloadRequests = Collections.synchronizedList(ArrayList<Call?>())
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build()
            // A first full GET is used only to learn the content length, and its body is closed
            // without being read.
            val response = okHttpClient.newCall(Request.Builder().url("${downloadHost}").build()).execute().body()!!
            var totalLength = response.contentLength()
            response.close()
            //将文件平均分成8段，分段并行下载
            val singleLength = totalLength / 8;
            // Splits the file into 8 inclusive byte ranges, the last one taking the remainder:
            // 1003 bytes gives singleLength 125, ranges 0..124 up to 750..874, then 875..1002.
            val ranges = Array<Pair<Long, Long>>(8){
                var right:Long
                if (it == 7) {
                    right = totalLength  - 1;
                } else {
                    right = (it + 1) * singleLength  - 1;
                }
                Pair(it * singleLength,right)
            }
            val uid = context.getApplicationInfo().uid
            val downDisposable = Observable.fromArray(*ranges)
                .flatMap(Function<Pair<Long,Long>, Observable<Long>> { item ->
                    Observable.fromCallable(Callable<Long> {
                        var res = 0L
                        try{
                            // Each call is recorded so that doOnDispose can cancel it if the time
                            // limit is reached.
                            val request = RemoteResourceClient.buildCall(downloadHost,item.first,item.second);
                            downloadRequests.add(request);
                            res = RemoteResourceClient.writeResponseToFile(request);
                        }catch (e:Exception){
                        }
                        res
                    })
                        .subscribeOn(Schedulers.from(executor))
                })
                .doOnSubscribe(Consumer<Disposable> {
                    startTime = System.currentTimeMillis()
                    startSnapshot = TrafficStats.getUidRxBytes(uid)
                })
                .doOnDispose(Action {
                    for (i in downloadRequests.indices) {
                        downloadRequests[i]?.cancel()
                    }
                })
                .doOnComplete(Action{
                    result = true
                })
                .subscribe()

            var index = 0
            while (!result) {
                index++
                val endSnapshot = TrafficStats.getUidRxBytes(uid)
                if (startSnapshot != 0L) {
                    val bps = (endSnapshot - startSnapshot) * 1000 * 8 / maxOf(1L, System.currentTimeMillis() - startTime)
                    if (bps > maxThroughPut) {
                        maxThroughPut = bps
                    }
                    // Unlike the upload loop, the peak is updated before the sample is emitted;
                    // both report code 109.
                    emitter.onNext(Pair(109, bps))
                }
                // Same 200 ms sampling and time cap as the upload test.
                if (index * 200 > testDuration * 1000) {
                    break
                }
                Thread.sleep(200)
            }
            if (!result) {
                downDisposable.dispose()
            }
            var avgThroughput: Long = 0
            val endSnapshot = TrafficStats.getUidRxBytes(uid)

            if (startSnapshot != 0L) {
                // Guarded by the snapshot, whereas the upload test checks the start time; both
                // compute bits per second as in the sampling loop.
                avgThroughput = (endSnapshot - startSnapshot) * 1000 * 8 / (System.currentTimeMillis() - startTime)
            }
            maxThroughPut = if (avgThroughput > maxThroughPut) avgThroughput else maxThroughPut
            // Code 110 carries the download average and peak in bits per second.
            return Pair(110, Pair(avgThroughput.toInt(), maxThroughPut.toInt()))

        }

        fun execute(runnable: Runnable) {
            // Runs the task on the same cached pool as the tests.
            executor.submit(runnable)
        }

        /**
         * Returns the TCP connect time in milliseconds, or -1 if connecting or closing throws.
         */
        fun tcpPing(host: String, port: Int, timeout: Int): Int {
            var result = -1
            val socket = Socket()
            // InetSocketAddress resolves the host name here, before the clock starts, so DNS time
            // is not part of the measured connect time.
            val addr = InetSocketAddress(host, port)
            val startTime = System.nanoTime()
            try {
                socket.connect(addr, timeout)
                Log.d("debug","ip address:"+socket.inetAddress.toString())
            } catch (e: SocketTimeoutException) {
                return result
            } catch (e: IOException) {
                return result
            }
            val endTime = System.nanoTime()
            try {
                socket.close()
            } catch (e: IOException) {
                return result
            }
            // Nanoseconds to whole milliseconds, e.g. 23,400,000 ns gives 23; very fast connects
            // round down to 0, which pingHosts ignores.
            result = ((endTime - startTime) / (1000 * 1000)).toInt()
            return result
        }

        private fun lookupHosts(url: String,emitter:ObservableEmitter<Pair<Int, Any?>>,timeoutSeconds: Long):List<InetAddress> {
            val ips = ArrayList<InetAddress>()
            var nowTime: Long = 0
            var maxSize : Long = 0
            var dnsStart : Long = 0
            var connectStart : Long = 0
            // Fields are reused between callbacks: nowTime holds the start timestamp at callStart
            // and the duration at callEnd, and connectStart does the same between connectStart and
            // connectEnd.
            val eventListener = object : EventListener() {

                override fun dnsEnd(call: Call, domainName: String?, inetAddressList: MutableList<InetAddress>?) {
                    super.dnsEnd(call, domainName, inetAddressList)
                    val endtime = System.currentTimeMillis() - dnsStart
                    if (inetAddressList != null) {
                        // Collects every resolved address; these are the addresses this method
                        // returns.
                        ips.addAll(inetAddressList)
                    }
                    emitter.onNext(Pair(2002,Triple(endtime,domainName, inetAddressList)))
                }

                override fun dnsStart(call: Call, domainName: String) {
                    super.dnsStart(call, domainName)
                    dnsStart = System.currentTimeMillis()
                    emitter.onNext(Pair(2001,Pair(dnsStart,domainName)))
                }

                override fun callStart(call: Call) {
                    super.callStart(call)
                    nowTime = System.currentTimeMillis()
                    emitter.onNext(Pair(2000,nowTime))
                }

                override fun responseBodyEnd(call: Call, byteCount: Long) {
                    super.responseBodyEnd(call, byteCount)
                    maxSize = byteCount
                }

                override fun callEnd(call: Call) {
                    super.callEnd(call)
                    nowTime = System.currentTimeMillis() - nowTime
                    // Code 2006 carries the call duration and bytes per second, e.g. 50,000 bytes
                    // in 250 ms gives 200,000.
                    emitter.onNext(Pair(2006,Pair(nowTime, (maxSize * 1000f / nowTime))))
                }

                override fun callFailed(call: Call, ioe: IOException?) {
                    super.callFailed(call, ioe)
                    emitter.onNext(Pair(2007,"$ioe"))
                }

                override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
                    super.connectEnd(call, inetSocketAddress, proxy, protocol)
                    connectStart = System.currentTimeMillis() - connectStart
                    emitter.onNext(Pair(2004,Pair(connectStart,inetSocketAddress)))
                }

                override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException?) {
                    super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
                    emitter.onNext(Pair(2005,"$ioe"))
                }

                override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
                    super.connectStart(call, inetSocketAddress, proxy)
                    connectStart = System.currentTimeMillis()
                    emitter.onNext(Pair(2003,Pair(connectStart,inetSocketAddress)))
                }

            }

            // The listener is bound to this client, so every event below belongs to this single
            // request.
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .eventListener(eventListener)
                .build()
            val request = Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .header("User-Agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36")
                .build()

            try {
                val response = okHttpClient.newCall(request).execute().body()
                // Reading the whole body lets OkHttp report responseBodyEnd and callEnd, so the
                // size and duration in 2006 are filled in.
                response!!.string()
            } catch (e: Exception) {
            }
            return ips
        }
    }

    interface ResultCallback {
        /**
         * Receives a status code and its payload, using codes 2000 to 2010.
         */
        fun onResult(result: Pair<Int, Any?>)
    }

    /**
     * Receives the speed test's status codes and results on the main thread.
     */
    interface TestListener {
        fun onError(e: Throwable)

        /**
         * The message is the payload converted to a string, e.g. a ping time or an "(average,
         * peak)" pair.
         */
        fun onMessage(status: Int, message: String)

        fun onFinished()

        fun onComplete()
    }
}
