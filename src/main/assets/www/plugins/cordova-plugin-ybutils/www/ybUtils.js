cordova.define("cordova-plugin-ybutils.YbUtils", function(require, exports, module) {
var exec = require('cordova/exec');

// One function for each action of YbUtils.execute: YbUtils.<action>(success, error, args...)
[
    'getLoadErrorUrl', 'copyText', 'deviceReady', 'exitApp', 'updateVersion', 'cancelUpdate',
    'getDownloadProgress', 'getScreenWidth', 'getScreenHeight', 'getScreenDensity',
    'startActionView', 'isNetworkAvailable', 'getSystemInfo', 'wxPayReq', 'wxLogin',
    'checkLbsFinePermission', 'checkLbsCoarsePermission', 'checkWriteContactsPermission',
    'checkReadContactsPermission', 'checkCameraPermission',
    'accessContactsPermission', 'accessLbsPermission', 'accessCameraPermission'
].forEach(function (action) {
    exports[action] = function (success, error) {
        exec(success, error, 'YbUtils', action, Array.prototype.slice.call(arguments, 2));
    };
});
});
