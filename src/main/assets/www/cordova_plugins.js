cordova.define('cordova/plugin_list', function(require, exports, module) {
module.exports = [
    {
        "id": "cordova-plugin-ybutils.YbUtils",
        "file": "plugins/cordova-plugin-ybutils/www/ybUtils.js",
        "pluginId": "cordova-plugin-ybutils",
        "clobbers": [
            "YbUtils"
        ]
    }
];
module.exports.metadata = {
    "cordova-plugin-ybutils": "1.0.0"
};
});
