;; Counts the words given on the command line with a pipeline on the SDK's DirectPipelineRunner.
;; In namespace datasplash.core, proxy loads this library's PTransform and CustomCoder classes.
(ns datasplash.core
  (:import [com.google.cloud.dataflow.sdk Pipeline]
           [com.google.cloud.dataflow.sdk.coders CustomCoder]
           [com.google.cloud.dataflow.sdk.options PipelineOptionsFactory]
           [com.google.cloud.dataflow.sdk.transforms Count Create PTransform]
           [java.io DataInputStream DataOutputStream]))

(defn -main [& words]
  (if (empty? words)
    (println "usage: clojure.main examples/word_count.clj WORD...")
    (let [;; The functions below are compiled at run time, so the runner must not serialize them.
          options (PipelineOptionsFactory/fromArgs
                   (into-array String ["--runner=DirectPipelineRunner"
                                       "--testSerializability=false"
                                       "--testEncodability=false"]))
          pipeline (Pipeline/create (.create options))
          word-coder (proxy [CustomCoder] []
                       (encode [word out context] (.writeUTF (DataOutputStream. out) word))
                       (decode [in context] (.readUTF (DataInputStream. in)))
                       (verifyDeterministic [& _]))
          count-words (proxy [PTransform] ["count-words"]
                        (apply [words] (.apply words (Count/perElement))))
          counts (-> pipeline
                     (.apply (.withCoder (Create/of ^Iterable words) word-coder))
                     (.apply count-words))]
      (doseq [kv (sort-by #(.getKey %) (.getPCollection (.run pipeline) counts))]
        (println (.getKey kv) (.getValue kv))))))

(apply -main *command-line-args*)
