// JKL.Dumper: 把 JS 对象输出成 JSON 文本
var JKL = JKL || {};

JKL.Dumper = function () {};

JKL.Dumper.prototype.dump = function (data) {
    return JSON.stringify(data);
};
