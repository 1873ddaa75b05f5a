package com.daldevex.sctps.smartid.datamap;

import java.io.Serializable;
import java.util.Vector;

//{
//        "failures":11,
//        "amps":[
//        {
//            "failures":2,
//                    "levels":{
//                "min":11,
//                        "max":22
//            },
//            "deltas":{
//                "min":7,
//                        "max":14
//            },
//            "diffs":{
//                "min":44,
//                        "max":55
//            },
//            "adj deltas":{
//                "min":2,
//                        "max":39
//            },
//            "adj diffs":{
//                "min":22,
//                        "max":88
//            },
//            "noise":69,
//                    "downstream options":777,
//                    "upstream options":444,
//                    "sidestream options":555
//        },
//        {
//            "failures":3,
//            "levels":{
//                "min":16,
//                        "max":21
//            },
//            "deltas":{
//                "min":5,
//                        "max":21
//            },
//            "diffs":{
//                "min":30,
//                        "max":88
//            },
//            "downstream options":123
//        },
//        {
//            "failures":6,
//            "noise2":56
//        }
//        ],
//        "filters":{
//        "failures":27,
//                "high pass":{
//            "failures":7,
//                    "cutoffs":{
//                "min":9,
//                        "max":110
//            },
//            "downstream options":456,
//                    "upstream options":222,
//                    "sidestream options":111
//        },
//        "low pass":{
//            "failures":9,
//                    "cutoffs":{
//                "min":17,
//                        "max":210
//            },
//            "downstream options":5,
//                    "upstream options":3,
//                    "sidestream options":1
//        },
//        "hpna":{
//            "failures":11,
//                    "cutoffs":{
//                "min":24,
//                        "max":310
//            },
//            "downstream options":222,
//                    "upstream options":111,
//                    "sidestream options":333
//        }
//    },
//    "clean run":{
//        "options":444
//    },
//    "impairements":{
//        "failures":13,
//                "downstream options":222,
//                "upstream options":444,
//                "sidestream options":111
//    },
//    "single ended":{
//        "failures":44
//    }
//}
public class DataMapPyramidNode implements Serializable{
    public int failures;
    /**
     * One entry per limit check, and each entry carries its own failure count.
     */
    public Vector<DataMapPyramidNodeLimitChecks> limitChecks;
}
