// XML.ObjTree: XML 与 JS 对象互转（属性以 "-" 开头，文本与子节点并存时文本为 "#text"；force_array 中的节点名总是数组）
var XML = XML || {};

XML.ObjTree = function () {};
XML.ObjTree.prototype.attr_prefix = '-';
XML.ObjTree.prototype.force_array = null;

XML.ObjTree.prototype.parseXML = function (xml) {
    var root = new DOMParser().parseFromString(xml, 'text/xml').documentElement;
    var tree = {};
    tree[root.nodeName] = this.parseElement(root);
    return tree;
};

XML.ObjTree.prototype.parseElement = function (elem) {
    var obj = {}, text = '', hasChild = false, i;
    for (i = 0; i < elem.attributes.length; i++) {
        obj[this.attr_prefix + elem.attributes[i].nodeName] = elem.attributes[i].nodeValue;
        hasChild = true;
    }
    for (i = 0; i < elem.childNodes.length; i++) {
        var node = elem.childNodes[i];
        if (node.nodeType === 1) {
            this.addNode(obj, node.nodeName, this.parseElement(node));
            hasChild = true;
        } else if (node.nodeType === 3 || node.nodeType === 4) {
            text += node.nodeValue;
        }
    }
    text = text.replace(/^\s+|\s+$/g, '');
    if (!hasChild) {
        return text;
    }
    if (text) {
        obj['#text'] = text;
    }
    return obj;
};

XML.ObjTree.prototype.addNode = function (obj, name, value) {
    var force = this.force_array && this.force_array.indexOf(name) >= 0;
    if (obj.hasOwnProperty(name)) {
        if (!(obj[name] instanceof Array)) {
            obj[name] = [obj[name]];
        }
        obj[name].push(value);
    } else {
        obj[name] = force ? [value] : value;
    }
};

XML.ObjTree.prototype.writeXML = function (tree) {
    var xml = '';
    for (var name in tree) {
        xml += this.writeNode(name, tree[name]);
    }
    return '<?xml version="1.0" encoding="UTF-8" ?>\n' + xml;
};

XML.ObjTree.prototype.writeNode = function (name, value) {
    var i, key, attrs = '', children = '';
    if (value instanceof Array) {
        for (i = 0; i < value.length; i++) {
            children += this.writeNode(name, value[i]);
        }
        return children;
    }
    if (value === null || value === undefined || value === '') {
        return '<' + name + '/>';
    }
    if (typeof value !== 'object') {
        return '<' + name + '>' + this.escape(String(value)) + '</' + name + '>';
    }
    for (key in value) {
        if (key.indexOf(this.attr_prefix) === 0) {
            attrs += ' ' + key.substring(this.attr_prefix.length) + '="' + this.escape(String(value[key])) + '"';
        } else if (key === '#text') {
            children += this.escape(String(value[key]));
        } else {
            children += this.writeNode(key, value[key]);
        }
    }
    return '<' + name + attrs + (children ? '>' + children + '</' + name + '>' : '/>');
};

XML.ObjTree.prototype.escape = function (text) {
    return text.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
};
